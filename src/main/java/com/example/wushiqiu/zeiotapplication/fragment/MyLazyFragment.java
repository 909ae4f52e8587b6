package com.example.wushiqiu.zeiotapplication.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the four pages of MainActivity: the pager's visibility hint is turned into onVisible and
 * onInvisible, called at once, even before the page has its view.
 */
public abstract class MyLazyFragment extends Fragment {
    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisible = getUserVisibleHint();
        if (isVisible) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    protected abstract void onVisible();

    protected abstract void onInvisible();
}
