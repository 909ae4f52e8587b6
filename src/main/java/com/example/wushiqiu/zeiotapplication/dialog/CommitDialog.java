/*
 * Yes/no dialog; the caller sets the message and both button listeners. Neither button closes the
 * dialog on its own, so a listener has to call hideDialog.
 */
package com.example.wushiqiu.zeiotapplication.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.example.wushiqiu.zeiotapplication.R;

/**
 * 确认框：提示文字、确定和取消；按钮的监听可在显示之后再设置
 */
public class CommitDialog extends Dialog {
    private TextView tv_message;
    private TextView tv_confirm, tv_cancle;

    public CommitDialog(Context context) {
        super(context);
        // The no-title feature must be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_commit);
        tv_message = (TextView) findViewById(R.id.tv_message);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_cancle = (TextView) findViewById(R.id.tv_cancle);
    }

    /**
     * Overloads Dialog.setTitle(CharSequence); a String argument selects this version, so the text
     * goes into the message view rather than a window title.
     */
    public void setTitle(String message) {
        tv_message.setText(message);
    }

    public void showDialog() {
        show();
    }

    public void hideDialog() {
        dismiss();
    }

    public void setPositiveButton(View.OnClickListener listener) {
        tv_confirm.setOnClickListener(listener);
    }

    public void setNegativeButton(View.OnClickListener listener) {
        tv_cancle.setOnClickListener(listener);
    }
}
