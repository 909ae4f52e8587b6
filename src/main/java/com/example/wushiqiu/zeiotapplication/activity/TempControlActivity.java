/*
 * Hosts two pager tabs for one equipment item: a live temperature chart fragment and a history
 * fragment, both built from the EquipmentBean passed under TEMP_BEAN. onCreate's order matters:
 * initView finds the views, initDate builds the fragments and their argument bundles, initAdapter
 * needs mFragments and mDatas filled, and initEvent needs fragment1 to exist. The indicator's page
 * listener keeps currentPosition so the refresh button acts only on the live tab. The activity
 * always finishes with result Fragment1.TEMP_RETURN, carrying "activity_back" = "yes" for a plain
 * exit, or "no" together with a warning list when the live fragment asks to open warning records.
 */
package com.example.wushiqiu.zeiotapplication.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.wushiqiu.zeiotapplication.R;
import com.example.wushiqiu.zeiotapplication.bean.EquipmentBean;
import com.example.wushiqiu.zeiotapplication.bean.WarnBean;
import com.example.wushiqiu.zeiotapplication.fragment.CurrentTempLineFragment;
import com.example.wushiqiu.zeiotapplication.fragment.Fragment1;
import com.example.wushiqiu.zeiotapplication.fragment.HistoryTempLineFragment;
import com.example.wushiqiu.zeiotapplication.indicator.ViewPagerIndicator;
import com.example.wushiqiu.zeiotapplication.viewpager.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class TempControlActivity extends FragmentActivity implements View.OnClickListener{

    private ViewPagerIndicator mIndicator;
    private NoScrollViewPager mViewpager;
    private LinearLayout ll_back,ll_refresh;
    private TextView tv_title;

    /** 当前设备id */
    private String currentId;
    /** 传递部门名字 */
    private String depName;
    /** 警报信息数据 */
    private ArrayList<WarnBean> mWarns;
    /** 当前设备信息 */
    private EquipmentBean bean ;
    /** 实时数据标题 */
    private String title;

    private String xmid;
    private String tempAbove;//超温上限
    private String tempBelow;//超温下限
    private String val;//温度
    private String time;//时间

    /**
     * Kept in step with the selected tab by the indicator listener; 0 is the live tab, 1 the
     * history tab.
     */
    private int currentPosition;//当前Fragment 下标

    private List<String> mDatas = new ArrayList<>();
    private List<Fragment> mFragments = new ArrayList<>();
    private FragmentPagerAdapter mAdapter;
    CurrentTempLineFragment fragment1;
    HistoryTempLineFragment fragment2;

    /**
     * Keys for the fragments' argument bundles and this activity's intent extras; TEMP_BEAN is
     * also read by Switch2Activity.
     */
    public static String EQUIPMENT_ID = "com.wushiqiu.equipment.id";
    public static String EQUIPMENT_NAME = "com.wushiqiu.equipment.name";
    public static String PROJECT_ID = "com.wushiqiu.project.id";
    public static String TEMP_ABOVE = "com.wushiqiu.temp.above";
    public static String TEMP_BELOW = "com.wushiqiu.temp.below";
    public static String TEMP_BEAN = "com.wushiqiu.temp.bean";
    public static String XMID = "com.wushiqiu.ximd";
    public static String VAL = "com.wushiqiu.val";
    public static String TIME = "com.wushiqiu.time";
    public static String TITLE_NAME = "com.wushiqiu.titlename";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        //页面的Fragment每次都新建，不让FragmentManager恢复旧的，否则刷新和报警跳转作用在未显示的Fragment上
        super.onCreate(null);
        setContentView(R.layout.activity_temp_control);
        initView();
        initDate();
        initAdapter();
        initEvent();
    }

    private void initEvent() {
        ll_back.setOnClickListener(this);
        ll_refresh.setOnClickListener(this);
        mIndicator.setOnPageChangeListener(new ViewPagerIndicator.PageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        /*警报跳转的监听*/
        fragment1.setJumpToWarnRecord(new CurrentTempLineFragment.jumpToWarnRecord() {
            @Override
            public void jump(List<WarnBean> lists) {
                mWarns = new ArrayList<WarnBean>();
                mWarns.addAll(lists);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("com.wushiqiu.activity_back", "no");
                bundle.putSerializable("com.wushiqiu.warn.csid", mWarns);
                intent.putExtras(bundle);
                TempControlActivity.this.setResult(Fragment1.TEMP_RETURN, intent);
                TempControlActivity.this.finish();
            }
        });
    }

    //为ViewPager添加适配器
    private void initAdapter() {
        // Serves the prebuilt fragments by index, so mFragments must be filled (in initDate)
        // before the adapter is attached.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public int getCount() {
                return mFragments.size();
            }
        };
        // Tab titles are in the same order as mFragments: index 0 live, index 1 history.
        mIndicator.setTabItemTitles(mDatas);
        mIndicator.setTabItemTextColor(R.color.color_black,R.color.color_blue);
        mViewpager.setAdapter(mAdapter);
        // Starts on tab 0, matching the currentPosition = 0 set in initDate.
        mIndicator.setViewPager(mViewpager, 0);
    }

    private void initDate() {
        mDatas.add("实时数据");
        mDatas.add("历史数据");
        currentPosition = 0;

        xmid = getIntent().getStringExtra(XMID);

        bean = (EquipmentBean) getIntent().getSerializableExtra(TEMP_BEAN);
        currentId = bean.getId();
        depName = bean.getDepartmentName();
        tempAbove = bean.getTempAbove();
        tempBelow = bean.getTempBelow();
        val = bean.getTemp();
        time = bean.getTime();
        title = bean.getEquipmentName();
        tv_title.setText(title);

        //第一个Fragment
        fragment1 = new CurrentTempLineFragment();
        Bundle bundle = new Bundle();
        bundle.putString(EQUIPMENT_ID,currentId);//传递设备ID
        bundle.putString(EQUIPMENT_NAME,depName);//传递所需显示的名字
        bundle.putString(TEMP_ABOVE,tempAbove);//传递超温上限
        bundle.putString(TEMP_BELOW,tempBelow);//传递超温下限
        // xmid is read as a String extra but stored with putSerializable, so the fragment sees the
        // same String under XMID.
        bundle.putSerializable(XMID, xmid);
        bundle.putString(VAL,val);//温度
        bundle.putString(TIME,time);//时间
        fragment1.setArguments(bundle);

        //第二个Fragment
        fragment2 = new HistoryTempLineFragment();
        Bundle bundle1 = new Bundle();
        bundle1.putString(EQUIPMENT_ID,currentId);
        // The history fragment receives only the equipment id.
        fragment2.setArguments(bundle1);

        mFragments.add(fragment1);
        mFragments.add(fragment2);
    }

    private void initView() {
        mIndicator = (ViewPagerIndicator) findViewById(R.id.indicator);
        mViewpager = (NoScrollViewPager) findViewById(R.id.viewpager);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_refresh = (LinearLayout) findViewById(R.id.ll_refresh);
        tv_title = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ll_back:
                Intent intent  = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("com.wushiqiu.activity_back", "yes");
                intent.putExtras(bundle);
                this.setResult(Fragment1.TEMP_RETURN,intent);
                finish();
                break;
            case R.id.ll_refresh:
                // Refresh reloads only the live fragment; on the history tab the button does
                // nothing.
                if(currentPosition==0)
                fragment1.sendRequest();

                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Same result as the ll_back button, set before the activity finishes.
        Intent intent  = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("com.wushiqiu.activity_back", "yes");
        intent.putExtras(bundle);
        this.setResult(Fragment1.TEMP_RETURN,intent);
        finish();
        super.onBackPressed();
    }
}
