/*
 * Security settings menu: one row opens the phone-number change screen, another opens the password
 * change screen, and the back icon closes this screen. onCreate removes the title bar before
 * setContentView, then finds the views before initEvent attaches this activity as their click
 * listener.
 */
package com.example.wushiqiu.zeiotapplication.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.wushiqiu.zeiotapplication.R;

public class UserSecurityActivity extends Activity implements View.OnClickListener {

    private LinearLayout ll_change_phone;
    private LinearLayout ll_change_pwd;
    private ImageView iv_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //去掉标题栏
        setContentView(R.layout.activity_usersecurity);
        // Must come before initEvent, which sets listeners on the views found here.
        initView();
        initData();
        initEvent();
    }

    private void initEvent() {

        ll_change_phone.setOnClickListener(this);
        ll_change_pwd.setOnClickListener(this);
        iv_back.setOnClickListener(this);
    }

    /**
     * Has nothing to load; kept as a step in the onCreate sequence.
     */
    private void initData() {


    }

    private void initView() {

        ll_change_phone = (LinearLayout) findViewById(R.id.ll_change_phone);
        ll_change_pwd = (LinearLayout) findViewById(R.id.ll_change_pwd);
        iv_back = (ImageView) findViewById(R.id.iv_back);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.ll_change_phone:
                //修改绑定手机号
                Intent intent= new Intent();
                intent.setClass(this,ChangePhoneNoActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_change_pwd:
                //修改登录密码
                Intent intent1= new Intent();
                intent1.setClass(this,ChangePasswordActivity.class);
                startActivity(intent1);
                break;
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
