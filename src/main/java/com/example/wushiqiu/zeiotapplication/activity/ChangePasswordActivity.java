/*
 * Shows the password-change layout; only the back image gets a listener, and it closes the screen.
 */
package com.example.wushiqiu.zeiotapplication.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.example.wushiqiu.zeiotapplication.R;

/**
 * Screen for changing the login password; like ChangePhoneNoActivity, only the back button reacts.
 */
public class ChangePasswordActivity extends Activity implements View.OnClickListener {
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_change_password);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // No other view in the layout is given this listener, so iv_back is the only id that ever
        // reaches this switch.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
