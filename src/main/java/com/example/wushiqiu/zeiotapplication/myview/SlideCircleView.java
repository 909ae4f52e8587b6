/*
 * A RelativeLayout that draws a red ball, 20 pixels in radius, at the last touch point and moves
 * it with the finger. onTouchEvent stores each touch position in X and Y, and asks for a redraw
 * only while the point stays about 20 pixels inside the display size. onDraw then paints the
 * circle at X and Y.
 */
package com.example.wushiqiu.zeiotapplication.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.example.wushiqiu.zeiotapplication.util.DensityUtil;

public class SlideCircleView extends RelativeLayout {

    private Paint paint;
    private float density;
    private int width = 0;
    private int height = 0;
    private Context mContext;
    private int X;
    private int Y;
    private float rdius;
    private int radius = 0;
    private RelativeLayout rLayout;

    public SlideCircleView(Context context) {
        this(context, null);
    }

    public SlideCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        density = DensityUtil.getDisplayMetrics(mContext);
        // Default width is 300 scaled by the density value, so a density of 2 gives 600.
        width = (int) (300 * density);
        Log.e("jdoe","获取到的width="+width);
        manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // a layout draws nothing of its own unless told to, and onDraw draws the ball
        setWillNotDraw(false);
    }

    /**
     * In EXACTLY mode the spec size is returned and kept in the field. Otherwise the stored width
     * is returned.
     */
    private int measureWidth(int pWidthMeasureSpec) {
        int widthMode = MeasureSpec.getMode(pWidthMeasureSpec);
        int width = MeasureSpec.getSize(pWidthMeasureSpec);
        if (widthMode == MeasureSpec.EXACTLY) {
            this.width = width;
        }
        return this.width;
    }

    private int measureHeight(int pHeightMeasureSpec) {
        int heightMode = MeasureSpec.getMode(pHeightMeasureSpec);
        int height = MeasureSpec.getSize(pHeightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            this.height = height;
        }
        return this.height;
    }

    private void addView() {
        rLayout = new RelativeLayout(mContext);
        RelativeLayout.LayoutParams lps = new RelativeLayout.LayoutParams(ViewGroup
                .LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rLayout.setLayoutParams(lps);
        this.addView(rLayout);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    WindowManager manager;

    /**
     * 监听随着手指滑动的小球
     */
    @Override
    public boolean onTouchEvent(MotionEvent pEvent) {
        super.onTouchEvent(pEvent);
        // ACTION_DOWN has no break, so down, up and move all update X and Y. Other actions keep
        // the last position.
        switch (pEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                X = (int) pEvent.getX();
                Y = (int) pEvent.getY();
        }
        int width = manager.getDefaultDisplay().getWidth();
        int height = manager.getDefaultDisplay().
                getHeight();
        // On a 1080-pixel-wide display, X must be from 21 to 1059. A point outside the bounds is
        // still stored, so the next redraw shows it.
        if (X > 20 && Y >= 20 && X < (width - 20) && Y <= (height - 20)) {
            invalidate();
        }
        // Returning true keeps the view receiving the rest of the gesture after ACTION_DOWN.
        return true;
    }

    @Override
    protected void onDraw(Canvas pCanvas) {
        super.onDraw(pCanvas);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.RED);
        // Before any touch, X and Y are 0, so the ball is centred on the top-left corner.
        pCanvas.drawCircle(X,Y,20, paint);

    }

}
