/*
 * Converts dp to whole pixels by the screen's density factor.
 */
package com.example.wushiqiu.zeiotapplication.util;

import android.content.Context;

public class DensityUtil {
    /**
     * dp 转 px
     */
    public static int dip2px(Context context, float dpValue) {
        // Adds 0.5 before truncating, to round: 3 dp at density 1.5 gives 4.5, then 5.
        return (int) (dpValue * getDisplayMetrics(context) + 0.5f);
    }

    /**
     * 屏幕密度
     */
    public static float getDisplayMetrics(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
