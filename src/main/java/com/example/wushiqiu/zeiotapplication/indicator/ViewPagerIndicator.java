/*
 * Tabs are plain equal-width TextViews, and setViewPager ties each existing tab to its page index
 * and hooks a page-change listener that recolours the tabs before passing each event to the
 * optional PageChangeListener. Call setTabItemTitles and setTabItemTextColor before setViewPager:
 * click handlers go only to tabs present at that time, and unset colours are 0, a transparent text
 * colour.
 */
package com.example.wushiqiu.zeiotapplication.indicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A row of tab titles above a ViewPager: a tap on a title selects its page, and the selected
 * page's title takes the selected colour. Page changes are passed on to the PageChangeListener.
 */
public class ViewPagerIndicator extends LinearLayout {
    private int normalColor;
    private int selectedColor;
    private PageChangeListener mListener;

    public interface PageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        mListener = listener;
    }

    public void setTabItemTitles(List<String> titles) {
        // Replaces earlier tabs; tabs made after setViewPager get no click handler until
        // setViewPager is called again.
        removeAllViews();
        for (String title : titles) {
            TextView tv = new TextView(getContext());
            tv.setText(title);
            tv.setGravity(Gravity.CENTER);
            // Width 0 with weight 1 splits the row evenly, so four titles get a quarter each.
            addView(tv, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    /**
     * 参数为颜色资源 id
     */
    public void setTabItemTextColor(int normalColorRes, int selectedColorRes) {
        // The resource ids are resolved to ARGB ints here and stored.
        normalColor = getResources().getColor(normalColorRes);
        selectedColor = getResources().getColor(selectedColorRes);
    }

    public void setViewPager(final ViewPager viewPager, int pos) {
        for (int i = 0; i < getChildCount(); i++) {
            // A final copy of i for the click handler, so each tab selects its own page.
            final int item = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewPager.setCurrentItem(item);
                }
            });
        }
        // Added rather than set: each setViewPager call adds another listener, and the
        // PageChangeListener then gets each event once per call.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (mListener != null) {
                    mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                highLightTab(position);
                if (mListener != null) {
                    mListener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (mListener != null) {
                    mListener.onPageScrollStateChanged(state);
                }
            }
        });
        viewPager.setCurrentItem(pos);
        // Colours the tab directly, since setCurrentItem raises no onPageSelected when pos is
        // already the current page.
        highLightTab(pos);
    }

    private void highLightTab(int pos) {
        // Every child is cast to TextView, which holds while setTabItemTitles is the only source
        // of children.
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == pos ? selectedColor : normalColor);
        }
    }
}
