/*
 * Shows five tappable rows and opens UserCenterActivity from the first one, passing the name last
 * given to updateXmname under the XM_NAME extra. All five rows share onClick as their listener,
 * but only ll_item1 has a case there.
 */
package com.example.wushiqiu.zeiotapplication.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.example.wushiqiu.zeiotapplication.R;
import com.example.wushiqiu.zeiotapplication.activity.UserCenterActivity;

public class Fragment4 extends MyLazyFragment implements View.OnClickListener {
    private View currentView;
    private boolean isPrepared;
    private boolean isFirstLoad=false;
    private String xmname;
    private LinearLayout ll_item1,ll_item2,ll_item3,ll_item4,ll_item5;
    public static final String XM_NAME="com.example.xmname";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView=inflater.inflate(R.layout.fragment_fourth,null);
        // initView has to come before initEvent, which sets listeners on the rows that initView
        // finds.
        initView();
        initEvent();
        return currentView;
    }

    private void initEvent() {
        ll_item1.setOnClickListener(this);
        ll_item2.setOnClickListener(this);
        ll_item3.setOnClickListener(this);
        ll_item4.setOnClickListener(this);
        ll_item5.setOnClickListener(this);
    }

    private void initView() {
        ll_item1=(LinearLayout)currentView.findViewById(R.id.ll_item1);
        ll_item2=(LinearLayout)currentView.findViewById(R.id.ll_item2);
        ll_item3=(LinearLayout)currentView.findViewById(R.id.ll_item3);
        ll_item4=(LinearLayout)currentView.findViewById(R.id.ll_item4);
        ll_item5=(LinearLayout)currentView.findViewById(R.id.ll_item5);
    }

    /**
     * Stores the name for the next tap on ll_item1; until this is called, the extra is null.
     */
    public void updateXmname(String name) {
        this.xmname=name;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // ll_item2 to ll_item5 fall through to default and do nothing.
            case R.id.ll_item1:
                Intent intent=new Intent();
                intent.setClass(getActivity(),UserCenterActivity.class);
                intent.putExtra(XM_NAME,xmname);
                startActivity(intent);
                break;
            default:break;
        }
    }

    @Override
    protected void onVisible() {
        // Only records the first visible pass in isFirstLoad; no data is loaded here.
        if (isPrepared&&isVisible){
            if (!isFirstLoad){
                isFirstLoad=true;
            }
        }
    }

    @Override
    protected void onInvisible() {

    }
}
