/*
 * Screen for changing the phone number: it finds a code field, a phone field and three clickable
 * views, and routes all clicks to one `onClick`. Of the three, only the back image has a case, and
 * it finishes the activity.
 */
package com.example.wushiqiu.zeiotapplication.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.wushiqiu.zeiotapplication.R;

public class ChangePhoneNoActivity extends Activity implements View.OnClickListener {

    private EditText et_code;
    private EditText et_phoneno;
    private TextView tv_commit;
    private ImageView iv_back;
    private TextView tv_get_code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which installs the window's content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_change_phoneno);
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {
        // All three views share this activity as their listener, and onClick tells them apart by
        // id.
        tv_commit.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        tv_get_code.setOnClickListener(this);
    }

    private void initData() {

    }

    private void initView() {
        et_code = (EditText) findViewById(R.id.et_code);
        et_phoneno = (EditText) findViewById(R.id.et_phoneno);
        tv_commit = (TextView) findViewById(R.id.tv_commit);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_get_code = (TextView) findViewById(R.id.tv_get_code);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
