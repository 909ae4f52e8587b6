/*
 * Shows the reasons as rows of a ListView in a full-width, content-high popup, and passes the
 * tapped row's index, which is its index in reasons, to the listener.
 */
package com.example.wushiqiu.zeiotapplication.popupwindow;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 报警确认原因的弹窗：点击一项只回调其位置，关闭由调用者决定
 */
public class PopupWarnConfirm extends PopupWindow {
    private onItemClickedListener mListener;

    public interface onItemClickedListener {
        void onClicked(int position);
    }

    public PopupWarnConfirm(Context context, List<String> reasons) {
        super(context);
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                reasons == null ? new ArrayList<String>() : reasons));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                if (mListener != null) {
                    // With no listener set, taps do nothing and the popup stays open.
                    mListener.onClicked(position);
                }
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Focusable lets the back key close the popup; with outside-touchable, a touch outside
        // also closes it.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void setOnItemClickedListener(onItemClickedListener listener) {
        this.mListener = listener;
    }

    public void dismissPopupWindow() {
        // Guarded, so calling it while hidden does nothing.
        if (isShowing()) {
            dismiss();
        }
    }
}
