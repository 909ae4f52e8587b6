/*
 * The badge starts hidden; show and hide switch its visibility together with the flag that isShown
 * returns. The target must already sit in a ViewGroup when the badge is built.
 */
package com.example.wushiqiu.zeiotapplication.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A small red count drawn over a target view. The target is wrapped in a FrameLayout that takes its
 * place and layout params, and the badge sits in a corner of that frame.
 */
public class BadgeView extends TextView {
    private boolean isShown = false;

    public BadgeView(Context context, View target) {
        super(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.RED);
        background.setCornerRadius(100);
        setBackground(background);
        // 4 dp of horizontal padding: at density 2 that is 8 px.
        int padding = (int) (4 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setGravity(Gravity.CENTER);
        setVisibility(View.GONE);

        ViewGroup parent = (ViewGroup) target.getParent();
        // The index and params are read before removeView, so the frame goes into exactly the
        // target's old place with its old size rules.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout container = new FrameLayout(context);
        parent.addView(container, index, params);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Added after the target, so the badge draws on top of it.
        container.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Works because addView just gave the badge FrameLayout params, which setBadgePosition
        // casts to.
        setBadgePosition(2);
    }

    /**
     * 2 为右上角，其他为左上角
     */
    public void setBadgePosition(int position) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        params.gravity = position == 2 ? Gravity.TOP | Gravity.RIGHT : Gravity.TOP | Gravity.LEFT;
        setLayoutParams(params);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        isShown = true;
    }

    public void hide() {
        setVisibility(View.GONE);
        isShown = false;
    }

    /**
     * Reports only the flag, unlike View.isShown, which also checks the visibility and attachment
     * of ancestors.
     */
    @Override
    public boolean isShown() {
        return isShown;
    }
}
