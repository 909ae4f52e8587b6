/*
 * Wraps one ProgressDialog with a fixed loading message; hideDialog dismisses only while it is
 * showing, so extra hide calls do nothing.
 */
package com.example.wushiqiu.zeiotapplication.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 加载中的进度框
 */
public class LotteryProgressDialog {
    private ProgressDialog mDialog;

    public LotteryProgressDialog(Context context) {
        mDialog = new ProgressDialog(context);
        mDialog.setMessage("加载中...");
        // The back key and outside taps cannot close it; only hideDialog does.
        mDialog.setCancelable(false);
    }

    public void showDialog() {
        mDialog.show();
    }

    public void hideDialog() {
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
