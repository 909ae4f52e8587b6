/*
 * Sector states and labels live in two eight-slot arrays indexed from 0; updateAreaN writes slot
 * N-1 and redraws, and updateAreaSize sets how many sectors are drawn and hit-tested. onDraw
 * splits 360 degrees evenly from 12 o'clock, and onTouchEvent inverts that split from the
 * finger-up point, then calls the matching itemNClicked. Slots past areaSize keep their values but
 * are neither drawn nor tapped.
 */
package com.example.wushiqiu.zeiotapplication.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A circle cut into as many sectors as the device has channels (at most 8), clockwise from the
 * top. Each sector has a state: 0 unused, 1 a channel, 2 the current channel. A tap on a used
 * sector makes it the current one and reports it with its new state.
 */
public class EightDivideCircle extends View {
    /**
     * Indexed by sector state, so a state must be 0, 1 or 2; 0 draws light grey.
     */
    private static final int[] COLORS = {Color.LTGRAY, Color.parseColor("#2bb0e8"), Color.parseColor("#e50a5f")};
    /**
     * All 0 at first: every sector is grey and ignores taps until it is updated.
     */
    private int[] states = new int[8];
    private String[] labels = new String[8];
    private int areaSize = 8;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF oval = new RectF();
    private myItemClickListener mListener;

    public interface myItemClickListener {
        void item1Clicked(int index);

        void item2Clicked(int index);

        void item3Clicked(int index);

        void item4Clicked(int index);

        void item5Clicked(int index);

        void item6Clicked(int index);

        void item7Clicked(int index);

        void item8Clicked(int index);

        void loadFinish();
    }

    public EightDivideCircle(Context context) {
        super(context);
    }

    public EightDivideCircle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMyItemClickListener(myItemClickListener listener) {
        mListener = listener;
    }

    public void updateAreaSize(int size) {
        // Clamps to 1..8: 0 gives one full circle, 12 gives 8.
        areaSize = Math.max(1, Math.min(size, 8));
        invalidate();
    }

    public void updateArea1(int state, String label) {
        updateArea(0, state, label);
    }

    public void updateArea2(int state, String label) {
        updateArea(1, state, label);
    }

    public void updateArea3(int state, String label) {
        updateArea(2, state, label);
    }

    public void updateArea4(int state, String label) {
        updateArea(3, state, label);
    }

    public void updateArea5(int state, String label) {
        updateArea(4, state, label);
    }

    public void updateArea6(int state, String label) {
        updateArea(5, state, label);
    }

    public void updateArea7(int state, String label) {
        updateArea(6, state, label);
    }

    public void updateArea8(int state, String label) {
        updateArea(7, state, label);
    }

    private void updateArea(int area, int state, String label) {
        states[area] = state;
        labels[area] = label;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 布局完成后再通知，调用者此时已准备好数据
        post(new Runnable() {
            @Override
            public void run() {
                // Posted to run after the current layout pass; it fires on every size change, so
                // loadFinish can come more than once.
                if (mListener != null) {
                    mListener.loadFinish();
                }
            }
        });
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A 300 x 200 view gives radius 100 centred at (150, 100), so the circle fits the shorter
        // side.
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // With 3 sectors the sweep is 120, so sector 1 starts at 30 degrees, at 4 o'clock.
        float sweep = 360f / areaSize;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(radius / 6);
        for (int i = 0; i < areaSize; i++) {
            paint.setColor(COLORS[states[i]]);
            canvas.drawArc(oval, -90 + i * sweep, sweep, true, paint);
            // Redraws the same wedge as a white outline to separate neighbours; the shared paint
            // goes back to FILL before the label and the next wedge.
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            canvas.drawArc(oval, -90 + i * sweep, sweep, true, paint);
            paint.setStyle(Paint.Style.FILL);
            if (labels[i] != null) {
                // The label sits at the wedge's middle angle, 60% out from the centre: with 4
                // sectors, sector 0 is at -45 degrees, upper right.
                double middle = Math.toRadians(-90 + (i + 0.5) * sweep);
                canvas.drawText(labels[i], cx + (float) Math.cos(middle) * radius * 0.6f,
                        cy + (float) Math.sin(middle) * radius * 0.6f, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true on DOWN keeps the UP coming to this view; only UP picks a sector.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        if (Math.hypot(dx, dy) > Math.min(getWidth(), getHeight()) / 2f) {
            return true;
        }
        // 从正上方顺时针量的角度
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 90 + 360) % 360;
        // A point left of the centre has atan2 180, giving 270; with 4 sectors of 90 that is
        // sector 3. The min keeps float rounding near 360 inside the last sector.
        int area = Math.min((int) (angle / (360f / areaSize)), areaSize - 1);
        // An unused sector, or no listener, leaves every state unchanged.
        if (states[area] == 0 || mListener == null) {
            return true;
        }
        for (int i = 0; i < areaSize; i++) {
            if (states[i] != 0) {
                states[i] = 1;
            }
        }
        // After the loop the tapped sector is the only drawn one at 2.
        states[area] = 2;
        invalidate();
        // The callback argument is always 2, the state just set.
        switch (area) {
            case 0:
                mListener.item1Clicked(states[area]);
                break;
            case 1:
                mListener.item2Clicked(states[area]);
                break;
            case 2:
                mListener.item3Clicked(states[area]);
                break;
            case 3:
                mListener.item4Clicked(states[area]);
                break;
            case 4:
                mListener.item5Clicked(states[area]);
                break;
            case 5:
                mListener.item6Clicked(states[area]);
                break;
            case 6:
                mListener.item7Clicked(states[area]);
                break;
            case 7:
                mListener.item8Clicked(states[area]);
                break;
        }
        return true;
    }
}
