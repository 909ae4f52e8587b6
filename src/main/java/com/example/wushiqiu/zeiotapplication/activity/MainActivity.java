/*
 * Runs the main screen: a ViewPager of four fragment pages, a bottom tab bar of radio buttons kept
 * in step with it, and a side drawer that lists departments and custom groups. Startup runs three
 * background requests in a chain. DepartAsyncTask loads departments, then EquipmentAsyncTask loads
 * equipment and sorts it by department, then MyGroupAsyncTask loads the custom groups. Drawer
 * clicks filter what Fragment1 shows, either by department id or by matching a group's id list
 * against the loaded equipment. Fragment2's refresh callback drives the warning badge and a
 * looping alarm sound with its dialog. The static project id xmid, the two selection indexes and
 * the equipment lists are state shared by the click handlers, the adapters and the tasks.
 */
package com.example.wushiqiu.zeiotapplication.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wushiqiu.zeiotapplication.App;
import com.example.wushiqiu.zeiotapplication.R;
import com.example.wushiqiu.zeiotapplication.bean.Department;
import com.example.wushiqiu.zeiotapplication.bean.EquipmentBean;
import com.example.wushiqiu.zeiotapplication.bean.WarnBean;
import com.example.wushiqiu.zeiotapplication.fragment.Fragment1;
import com.example.wushiqiu.zeiotapplication.fragment.Fragment2;
import com.example.wushiqiu.zeiotapplication.fragment.Fragment3;
import com.example.wushiqiu.zeiotapplication.fragment.Fragment4;
import com.example.wushiqiu.zeiotapplication.viewbadger.BadgeView;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Other classes reach the running screen through the static instance field and call its public
 * methods, such as updateXmid, setCurrentPage, refreshAllEquipment and updateMyGroup.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Set in onCreate, so it holds the most recently created MainActivity.
     */
    public static MainActivity instance;
    /**
     * These are the Intent extra keys used to start CustomGroupActivity. XMID is also the Bundle
     * key for Fragment2's arguments.
     */
    public static String BEANS = "com.devuser.beans";
    public static String GROUPS = "com.devuser.groups";
    public static String XMID = "com.devuser.xmid";
    /**
     * Pages in tab order: index i is ViewPager position i and the i-th tab button.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    private String currentId = null;
    /**
     * Static, so every instance and the static updateXmid share one value. Each request task reads
     * it at the moment it is executed.
     */
    private static String xmid;
    private static String xmname;
    /**
     * Assigned in initData. The static updateXmid writes through it, so initData must have run at
     * least once before that call.
     */
    private static SharedPreferences sp;
    private FragmentManager fm;
    /**
     * Eight icons: indexes 0 to 3 are the normal tab icons and 4 to 7 the selected ones, both in
     * tab order.
     */
    private List<Drawable> drawableList = new ArrayList<>();
    private boolean hasLoadOnce = false;
    private MenuAdapter menuAdapter;
    private ViewPager mViewPager;
    /**
     * MenuAdapter.instantiateItem appends one tag each time it builds a page, so entries follow
     * instantiation order.
     */
    private List<String> tagList;
    private String username;
    private String password;
    private Fragment1 fragment1;
    private Fragment2 fragment2;
    private Fragment3 fragment3;
    private Fragment4 fragment4;
    private RadioGroup rg;
    private ImageView iv_slidview;
    private LinearLayout ll_slideview;
    private TextView tv_depart_all;
    private DrawerLayout mDrawablelayout;
    private ListView mListView;
    private ListView mGroupView;
    /**
     * Maps a department id to its equipment. DepartAsyncTask supplies one empty list per
     * department, and EquipmentAsyncTask refills the lists.
     */
    private Map<String, ArrayList<EquipmentBean>> mEquipmets;
    /**
     * Parallel to mLists: drawer row i is the department with id mIds.get(i) and display name
     * mLists.get(i).
     */
    private List<String> mIds;
    private List<String> mLists;
    private RadioButton firstBtn;
    private RadioButton secondBtn;
    private RadioButton thirdBtn;
    private RadioButton fourthBtn;
    private RelativeLayout relativelayout;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    private Button btn_confirm;
    private TextView tv_warn;
    private BadgeView badgeView;
    private LinearLayout myDialog;

    private SoundPool soundPool;
    private int soundPlay = 0;
    /**
     * Refers to the sample loaded into the current soundPool. It is reassigned each time a new
     * pool is made, so stop(soundId) acts on the newest pool only.
     */
    private int soundId = 0;
    /**
     * Stays 0 until the first back press; onBackPressed treats 0 as "no earlier press".
     */
    private long lastClickTime = 0;
    private MyAdapter myAdapter;
    private Map<String, String> mDepartments;
    /**
     * Holds all equipment from the last successful EquipmentAsyncTask. Group clicks resolve their
     * ids against it, and it is passed to CustomGroupActivity.
     */
    private List<EquipmentBean> currentBeans;
    /**
     * Index of the highlighted group row, or -1 when none is highlighted. It is paired with
     * currentPosition_below; each click handler sets one of them and resets the other, so at most
     * one is not -1.
     */
    private int currentPosition_above = -1;
    /**
     * Index of the highlighted department row in mListView, or -1 when none is highlighted.
     * MyAdapter.getView compares each position to it.
     */
    private int currentPosition_below = -1;
    /**
     * Null until the first MyGroupAsyncTask succeeds. GroupAdapter reads it for its count and
     * rows.
     */
    private List<Department> mGroups;
    private List<EquipmentBean> chosenBeans;
    private GroupAdapter gAdapter;
    private ImageView iv_add_group;
    /**
     * Set by the "my group" header click or by updateMyGroup(true). MyGroupAsyncTask.onPostExecute
     * consumes it and clears it, then shows every bean in currentBeans.
     */
    private boolean findAllEquipment = false;
    private long currentTime;
    private String homepage;
    private TextView tv_title_name;
    /**
     * Prefix for equipment icon URLs, set in onCreate. For values of App.user other than the two
     * handled there, it stays null.
     */
    private String topic;
    private TextView tv_depart_all_mygroup;
    /**
     * These alias entries of drawableList after initData has set their bounds;
     * setCompoundDrawables draws nothing for a drawable without bounds.
     */
    Drawable pic0;
    Drawable pic1;
    Drawable pic2;
    Drawable pic3;
    Drawable pic4;
    Drawable pic5;
    Drawable pic6;
    Drawable pic7;
    /**
     * Only the task started by sendRequest is stored here. refreshAllEquipment starts its own
     * local tasks.
     */
    private DepartAsyncTask departAsyncTask;

    /**
     * The call order in the body matters. initData creates the fragments and reads xmid, and
     * initEvent registers a listener on fragment2, so it must run after initData. sendRequest
     * needs xmid, and MenuAdapter needs fm from initData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The four pages are built anew in initData, so the fragment manager restores none of the
        // old ones; listeners and data go to the pages that are shown.
        super.onCreate(null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        // Chooses the icon URL prefix from the signed-in user type. Both handled users get the
        // same path under App.URL.
        if (App.user.equals("default")) {
            topic = App.URL + "/csmaps/";
        } else if (App.user.equals("hkhj")) {
            topic = App.URL + "/csmaps/";
        }

        instance = this;
        initView();
        initData();
        initAlertDialog();
        initEvent();


        // Starts the Depart, then Equipment, then MyGroup request chain; each task starts the next
        // one in its onPostExecute.
        sendRequest();
        menuAdapter = new MenuAdapter(fm);
        mViewPager.setAdapter(menuAdapter);
        mViewPager.setCurrentItem(0);
        // Swipes and programmatic page changes restyle the tab bar through this listener.
        mViewPager.setOnPageChangeListener(new ViewPagerListener());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Credentials are re-read on every resume, not only at creation.
        getDate();
    }

    private void sendRequest() {
        departAsyncTask = new DepartAsyncTask();
        departAsyncTask.execute(xmid);
    }

    private void initEvent() {
        firstBtn.setOnClickListener(this);
        secondBtn.setOnClickListener(this);
        thirdBtn.setOnClickListener(this);
        fourthBtn.setOnClickListener(this);
        iv_add_group.setOnClickListener(this);
        iv_slidview.setOnClickListener(this);

        rg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.tab_rb_1:
                        firstBtn.setChecked(true);
                        break;
                    case R.id.tab_rb_2:
                        secondBtn.setChecked(true);
                        if (fragment2 != null) {
                            fragment2.sendRequest();
                        }
                        break;
                    case R.id.tab_rb_3:
                        thirdBtn.setChecked(true);
                        break;
                    case R.id.tab_rb_4:
                        fourthBtn.setChecked(true);
                        break;
                }
            }
        });


        // A department row click asks fragment1 to query that department by id and name. It
        // highlights the row, puts the title on the department name, un-highlights both "all"
        // headers and clears any group highlight.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                currentPosition_below = i;
                // Position i maps to the department id through mIds, and to its name through
                // mDepartments.
                fragment1.sendUdp(mIds.get(i), mDepartments.get(mIds.get(i)));
                mDrawablelayout.closeDrawer(ll_slideview);
                tv_title_name.setText(mDepartments.get(mIds.get(i)));
                myAdapter.notifyDataSetChanged();
                tv_depart_all.setBackgroundColor(getResources().getColor(R.color.color_white));
                tv_depart_all.setTextColor(getResources().getColor(R.color.color_black));
                tv_depart_all_mygroup.setBackgroundColor(getResources().getColor(R.color.color_white));
                tv_depart_all_mygroup.setTextColor(getResources().getColor(R.color.color_black));
                // The group list is redrawn only when a group was actually highlighted.
                if (currentPosition_above != -1) {
                    currentPosition_above = -1;
                    gAdapter.notifyDataSetChanged();
                }
            }
        });

        // A group row click builds chosenBeans from the group's comma-separated id list and hands
        // them to fragment1. It also clears any department highlight and resets both headers.
        mGroupView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                currentPosition_above = i;
                gAdapter.notifyDataSetChanged();
                chosenBeans = new ArrayList<>();
                Department group = mGroups.get(i);
                // Example: csids "3,7" with currentBeans ids [7, 3, 5] gives chosenBeans [bean 3,
                // bean 7]. The output follows csids order, and an id that is not in currentBeans
                // is skipped.
                String[] split = group.getCsids().split(",");
                for (String s : split) {
                    for (int j = 0; j < currentBeans.size(); j++) {
                        if (currentBeans.get(j).getId().equals(s)) {
                            chosenBeans.add(currentBeans.get(j));
                        }
                    }
                }
                if (currentPosition_below != -1) {
                    currentPosition_below = -1;
                    myAdapter.notifyDataSetChanged();
                }

                tv_depart_all.setBackgroundColor(getResources().getColor(R.color.color_white));
                tv_depart_all.setTextColor(getResources().getColor(R.color.color_black));
                tv_depart_all_mygroup.setBackgroundColor(getResources().getColor(R.color.color_white));
                tv_depart_all_mygroup.setTextColor(getResources().getColor(R.color.color_black));

                // This group path passes false; the all-equipment path in MyGroupAsyncTask passes
                // true.
                fragment1.updateDate2(chosenBeans, xmid, false);
                mDrawablelayout.closeDrawer(ll_slideview);
                tv_title_name.setText(group.getDepartName());
            }
        });
        tv_depart_all.setOnClickListener(this);
        tv_depart_all_mygroup.setOnClickListener(this);
        // Fragment2 reports the current warning count and whether new records arrived. The badge
        // always follows the count, but sound and dialog react only to new records.
        fragment2.setOnWarnRecordRefreshListener(new Fragment2.onWarnRecordRefreshLister() {
            @Override
            public void onRefresh(int size, boolean hasNewWarnRecord) {
                badgeView.setText(String.valueOf(size));
                badgeView.setTextColor(Color.WHITE);
                badgeView.setTextSize(12);
                badgeView.setBadgePosition(2);
                // A count of zero or less hides the badge.
                if (size <= 0) {
                    badgeView.hide();
                } else {
                    badgeView.show();
                }
                if (hasNewWarnRecord) {
                    // The last refresh's pool, which may be playing the alarm, is released before
                    // it is replaced.
                    if (soundPool != null) {
                        soundPool.release();
                    }
                    // A new single-stream pool is loaded with the alarm sample on every refresh
                    // that reports new records.
                    soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
                    soundId = soundPool.load(MainActivity.this, R.raw.alarm, 1);

                    if (size > 0) {
                        // The dialog view is inflated again, so showAlertDialog gets a view that
                        // no earlier dialog holds.
                        initAlertDialog();
                        // App.hasRungOnce is set once the alarm starts, so the dialog and sound
                        // fire once, until the unconfirmed count grows or the project changes.
                        if (soundPool != null && !App.hasRungOnce) {
                            Log.e("devuser", "\u5f00\u59cb\u64ad\u653e\u58f0\u97f3\u4e86" + soundId);
                            showAlertDialog();
                            // The pool made just above is released and a second one replaces it.
                            // soundId then refers to this pool, which the dismiss listener stops.
                            soundPool.release();
                            soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
                            soundId = soundPool.load(MainActivity.this, R.raw.alarm, 1);
                            // SoundPool cannot play a sample until loading finishes, so play is
                            // started from the load-complete callback.
                            soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                                @Override
                                public void onLoadComplete(SoundPool soundPool, int sampleId,
                                                           int status) {

                                    // loop the alarm until the dialog is dismissed
                                    soundPool.play(soundId, 1, 1, 0, -1, (float) 0.9);
                                    App.hasRungOnce = true;
                                }
                            });
                        }
                    } else {
                        // An alarm that is still playing stopped with the release of its pool
                        // above. The badge is already hidden here, so this does nothing more.
                        if (badgeView.isShown()) {
                            badgeView.hide();
                            if (soundPool != null) {
                                soundPool.stop(soundId);
                                soundPool.release();
                            }
                        }
                    }
                }
            }
        });

    }

    /**
     * Rebinding the adapter makes the drawer list rebuild its rows from the current mLists, mIds
     * and mEquipmets.
     */
    private void initAdapter() {
        mListView.setAdapter(myAdapter);
    }

    /**
     * Public entry point that reloads equipment in mode "1", which does not push data to fragment1
     * from the worker. The reload then chains into MyGroupAsyncTask, where isTrue decides whether
     * all equipment is shown.
     */
    public void updateMyGroup(boolean isTrue) {
        findAllEquipment = isTrue;
        chosenBeans = new ArrayList<>();
        EquipmentAsyncTask equipmentAsyncTask = new EquipmentAsyncTask();
        equipmentAsyncTask.execute(xmid, "1");
    }

    /**
     * Restarts the whole Department, Equipment, Group chain for the current xmid and closes the
     * drawer.
     */
    public void refreshAllEquipment() {
        DepartAsyncTask departAsyncTask = new DepartAsyncTask();
        departAsyncTask.execute(xmid);
        mDrawablelayout.closeDrawer(ll_slideview);
    }

    public void refreshAllEquipment(String pos) {
        DepartAsyncTask departAsyncTask = new DepartAsyncTask();
        departAsyncTask.execute(xmid, pos);
        mDrawablelayout.closeDrawer(ll_slideview);
    }

    /**
     * Reads the project id and name from the launching Intent, builds the four fragments and gives
     * them their initial data. It also prepares the tab icons and the first alarm pool.
     */
    private void initData() {
        sp = getSharedPreferences("zeiot", MODE_PRIVATE);
        fm = getSupportFragmentManager();
        tagList = new ArrayList<>();

        mEquipmets = new HashMap<>();
        mLists = new ArrayList<>();
        mIds = new ArrayList<>();

        Intent intent = getIntent();
        // Overwrites the static xmid on every creation, so the Intent value replaces any id set
        // earlier through updateXmid.
        xmid = intent.getStringExtra("xmid");
        xmname = intent.getStringExtra("com.wushiqiu.xmname");


        myAdapter = new MyAdapter();

        fragment1 = new Fragment1();
        fragment2 = new Fragment2();
        fragment3 = new Fragment3();
        fragment4 = new Fragment4();

        mFragments.add(fragment1);
        mFragments.add(fragment2);
        mFragments.add(fragment3);
        mFragments.add(fragment4);
        // Only fragment2 receives the project id as arguments. fragment3 and fragment4 are
        // configured through setters before they are attached.
        Bundle bundle = new Bundle();
        bundle.putString(XMID, xmid);
        fragment2.setArguments(bundle);
        fragment4.updateXmname(xmname);
        fragment3.updateXmid(xmid);
        // The order of these eight adds fixes the meaning of pic0 to pic7: normal icons first,
        // then selected icons.
        drawableList.add(getResources().getDrawable(R.mipmap.icon_main));
        drawableList.add(getResources().getDrawable(R.mipmap.icon_warn));
        drawableList.add(getResources().getDrawable(R.mipmap.icon_sight));
        drawableList.add(getResources().getDrawable(R.mipmap.icon_discovery));
        drawableList.add(getResources().getDrawable(R.mipmap.icon_main_selected));
        drawableList.add(getResources().getDrawable(R.mipmap.icon_warn_selected));
        drawableList.add(getResources().getDrawable(R.mipmap.icon_sight_selected));
        drawableList.add(getResources().getDrawable(R.mipmap.icon_discovery_selected));
        pic0 = drawableList.get(0);
        pic0.setBounds(0, 0, pic0.getMinimumWidth(), pic0.getMinimumHeight());//必须设置图片大小，否则不显示
        pic1 = drawableList.get(1);
        pic1.setBounds(0, 0, pic1.getMinimumWidth(), pic1.getMinimumHeight());//必须设置图片大小，否则不显示
        pic2 = drawableList.get(2);
        pic2.setBounds(0, 0, pic2.getMinimumWidth(), pic2.getMinimumHeight());//必须设置图片大小，否则不显示
        pic3 = drawableList.get(3);
        pic3.setBounds(0, 0, pic3.getMinimumWidth(), pic3.getMinimumHeight());//必须设置图片大小，否则不显示
        pic4 = drawableList.get(4);
        pic4.setBounds(0, 0, pic4.getMinimumWidth(), pic4.getMinimumHeight());//必须设置图片大小，否则不显示
        pic5 = drawableList.get(5);
        pic5.setBounds(0, 0, pic5.getMinimumWidth(), pic5.getMinimumHeight());//必须设置图片大小，否则不显示
        pic6 = drawableList.get(6);
        pic6.setBounds(0, 0, pic6.getMinimumWidth(), pic6.getMinimumHeight());//必须设置图片大小，否则不显示
        pic7 = drawableList.get(7);
        pic7.setBounds(0, 0, pic7.getMinimumWidth(), pic7.getMinimumHeight());//必须设置图片大小，否则不显示
        // This initial pool is replaced by the warning listener whenever new records arrive;
        // onDestroy releases whichever pool is current.
        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        soundId = soundPool.load(this, R.raw.alarm, 1);
    }

    public void updateFragment2() {
    }

    /**
     * Forwards a page index to MenuAdapter.update, which looks the page up by its stored tag.
     */
    public void onFragmentClickListener(int id) {
        menuAdapter.update(id);
    }

    /**
     * Builds a tag in the format FragmentPagerAdapter gives its pages. For example, viewId 100 and
     * index 1 give "android:switcher:100:1".
     */
    public static String makeFragmentName(int viewId, int index)
    {
        return "android:switcher:" + viewId + ":" + index;
    }


    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        tv_warn = (TextView) findViewById(R.id.tv_warn);
        rg = (RadioGroup) findViewById(R.id.tab_rg_menu);
        firstBtn = (RadioButton) findViewById(R.id.tab_rb_1);
        secondBtn = (RadioButton) findViewById(R.id.tab_rb_2);
        thirdBtn = (RadioButton) findViewById(R.id.tab_rb_3);
        fourthBtn = (RadioButton) findViewById(R.id.tab_rb_4);
        iv_slidview = (ImageView) findViewById(R.id.iv_slidview);
        ll_slideview = (LinearLayout) findViewById(R.id.ll_slideview);
        tv_depart_all = (TextView) findViewById(R.id.tv_depart_all);
        mDrawablelayout = (DrawerLayout) findViewById(R.id.drawablelayout);
        mListView = (ListView) findViewById(R.id.listView_all);
        mGroupView = (ListView) findViewById(R.id.listView_custom);
        relativelayout = (RelativeLayout) findViewById(R.id.relativelayout);
        iv_add_group = (ImageView) findViewById(R.id.iv_add_group);
        badgeView = new BadgeView(this, tv_warn);
        tv_title_name = (TextView) findViewById(R.id.tv_title_name);
        tv_depart_all_mygroup = (TextView) findViewById(R.id.tv_depart_all_mygroup);
    }

    /**
     * Switches pages without animation. ViewPagerListener still restyles the tab bar.
     */
    public void setCurrentItem(int i) {
        mViewPager.setCurrentItem(i, false);
    }

    /**
     * Each tab case shows its page and gives its button the selected icon (pic4 to pic7) and blue
     * text, while every other button gets its normal icon (pic0 to pic3) and black text. The
     * remaining cases open the drawer, reload equipment or departments, or open the group editor.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tab_rb_1:
                mViewPager.setCurrentItem(0, false);
                firstBtn.setCompoundDrawables(null, pic4, null, null);
                firstBtn.setTextColor(getResources().getColor(R.color.color_blue));
                secondBtn.setCompoundDrawables(null, pic1, null, null);
                secondBtn.setTextColor(getResources().getColor(R.color.color_black));
                thirdBtn.setCompoundDrawables(null, pic2, null, null);
                thirdBtn.setTextColor(getResources().getColor(R.color.color_black));
                fourthBtn.setCompoundDrawables(null, pic3, null, null);
                fourthBtn.setTextColor(getResources().getColor(R.color.color_black));
                // relativelayout is visible only on the first page; the other three tabs hide it.
                relativelayout.setVisibility(View.VISIBLE);
                break;
            case R.id.tab_rb_2:
                mViewPager.setCurrentItem(1, false);
                firstBtn.setCompoundDrawables(null, pic0, null, null);
                firstBtn.setTextColor(getResources().getColor(R.color.color_black));
                secondBtn.setCompoundDrawables(null, pic5, null, null);
                secondBtn.setTextColor(getResources().getColor(R.color.color_blue));
                thirdBtn.setCompoundDrawables(null, pic2, null, null);
                thirdBtn.setTextColor(getResources().getColor(R.color.color_black));
                fourthBtn.setCompoundDrawables(null, pic3, null, null);
                fourthBtn.setTextColor(getResources().getColor(R.color.color_black));
                relativelayout.setVisibility(View.GONE);
                break;
            case R.id.tab_rb_3:
                mViewPager.setCurrentItem(2, false);
                firstBtn.setCompoundDrawables(null, pic0, null, null);
                firstBtn.setTextColor(getResources().getColor(R.color.color_black));
                secondBtn.setCompoundDrawables(null, pic1, null, null);
                secondBtn.setTextColor(getResources().getColor(R.color.color_black));
                thirdBtn.setCompoundDrawables(null, pic6, null, null);
                thirdBtn.setTextColor(getResources().getColor(R.color.color_blue));
                fourthBtn.setCompoundDrawables(null, pic3, null, null);
                fourthBtn.setTextColor(getResources().getColor(R.color.color_black));
                relativelayout.setVisibility(View.GONE);
                break;
            case R.id.tab_rb_4:
                mViewPager.setCurrentItem(3, false);
                firstBtn.setCompoundDrawables(null, pic0, null, null);
                firstBtn.setTextColor(getResources().getColor(R.color.color_black));
                secondBtn.setCompoundDrawables(null, pic1, null, null);
                secondBtn.setTextColor(getResources().getColor(R.color.color_black));
                thirdBtn.setCompoundDrawables(null, pic2, null, null);
                thirdBtn.setTextColor(getResources().getColor(R.color.color_black));
                fourthBtn.setCompoundDrawables(null, pic7, null, null);
                fourthBtn.setTextColor(getResources().getColor(R.color.color_blue));
                relativelayout.setVisibility(View.GONE);
                break;
            case R.id.iv_slidview:
                mDrawablelayout.openDrawer(ll_slideview);
                break;
            // Reloads equipment in mode "1" with findAllEquipment set, so once MyGroupAsyncTask
            // finishes, fragment1 receives every bean in currentBeans. This header is highlighted,
            // and the other header and both lists are cleared.
            case R.id.tv_depart_all_mygroup:
                findAllEquipment = true;
                EquipmentAsyncTask equipmentAsyncTask = new EquipmentAsyncTask();
                equipmentAsyncTask.execute(xmid, "1");
                tv_title_name.setText("全部设备");
                tv_depart_all_mygroup.setBackgroundColor(getResources().getColor(R.color.color_gray_bg));
                tv_depart_all_mygroup.setTextColor(getResources().getColor(R.color.color_blue));
                tv_depart_all.setBackgroundColor(getResources().getColor(R.color.color_white));
                tv_depart_all.setTextColor(getResources().getColor(R.color.color_black));
                currentPosition_below = -1;
                currentPosition_above = -1;
                gAdapter.notifyDataSetChanged();
                myAdapter.notifyDataSetChanged();
                break;
            // Restarts the full request chain, so fragment1 gets every department's data again
            // through mode "0". This header is highlighted and all list selections are cleared.
            case R.id.tv_depart_all:
                refreshAllEquipment();
                tv_title_name.setText("全部部门");
                tv_depart_all.setBackgroundColor(getResources().getColor(R.color.color_gray_bg));
                tv_depart_all.setTextColor(getResources().getColor(R.color.color_blue));
                tv_depart_all_mygroup.setBackgroundColor(getResources().getColor(R.color.color_white));
                tv_depart_all_mygroup.setTextColor(getResources().getColor(R.color.color_black));
                currentPosition_below = -1;
                currentPosition_above = -1;
                gAdapter.notifyDataSetChanged();
                myAdapter.notifyDataSetChanged();
                break;
            // Opens the group editor with the current equipment, groups and project id. Request
            // code 1 makes onActivityResult reload the groups when it returns.
            case R.id.iv_add_group:
                Intent intent = new Intent(this, CustomGroupActivity.class);
                intent.putExtra(BEANS, (Serializable) currentBeans);
                intent.putExtra(GROUPS, (Serializable) mGroups);
                intent.putExtra(XMID, xmid);
                startActivityForResult(intent, 1);
                mDrawablelayout.closeDrawer(ll_slideview);
                break;
        }
    }

    /**
     * Reads until end of stream and returns the bytes. An IOException goes on to the caller's
     * catch.
     */
    private byte[] getBytesByInputStream(InputStream is) throws IOException {
        // Copies the stream through a 1024-byte buffer until read returns -1. For example, a
        // 2500-byte body is read as 1024, 1024 and 452 bytes. Both streams are closed in every
        // case.
        byte[] bytes = null;
        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length = 0;
        try {
            while ((length = bis.read(buffer)) > 0) {
                baos.write(buffer, 0, length);
            }
            baos.flush();
            bytes = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }


    /**
     * An Intent extra takes priority over the value saved in preferences; when neither exists the
     * field is null.
     */
    public void getDate() {
        username = getIntent().getStringExtra("username") == null ? sp.getString("username", null) : getIntent().getStringExtra("username");
        password = getIntent().getStringExtra("password") == null ? sp.getString("password", null) : getIntent().getStringExtra("password");
    }

    /**
     * Makes a new builder and inflates a new warning view; btn_confirm belongs to that view. It
     * must run before showAlertDialog, which uses both.
     */
    private void initAlertDialog() {
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setIcon(null);
        myDialog = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_warn_prompt, null);
        btn_confirm = (Button) myDialog.findViewById(R.id.btn_confirm);
    }

    /**
     * The dialog is cancelable, so back and outside touches dismiss it too. Every way of
     * dismissing it goes through onDismiss, which stops the alarm.
     */
    private void showAlertDialog() {
        dialogBuilder.setView(myDialog);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        dialog.show();
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Stops and releases whichever pool is current when the dialog closes; soundId
                // refers to that pool's sample.
                if (soundPool != null) {
                    soundPool.stop(soundId);
                    soundPool.release();
                }
            }
        });
    }

    /**
     * Resets the drawer to "all departments", clears both list selections and routes the data for
     * the target page. Page 1 hands the beans to fragment2 with code 1; any other page passes code
     * 999 with no beans and updates fragment4's project name. fragment3 gets the static xmid
     * before the pager moves.
     */
    public void setCurrentPage(int page, List<WarnBean> beans, String xmname) {

        //更新本地显示界面
        fragment1.updateCurrentId(null);

        tv_title_name.setText("全部部门");
        tv_depart_all.setBackgroundColor(getResources().getColor(R.color.color_gray_bg));
        tv_depart_all.setTextColor(getResources().getColor(R.color.color_blue));
        tv_depart_all_mygroup.setBackgroundColor(getResources().getColor(R.color.color_white));
        tv_depart_all_mygroup.setTextColor(getResources().getColor(R.color.color_black));
        currentPosition_below = -1;
        currentPosition_above = -1;
        gAdapter.notifyDataSetChanged();
        myAdapter.notifyDataSetChanged();

        if (page == 1) {
            fragment2.updateXmid(1, beans);
        } else if (page == 2) {
            fragment2.updateXmid(999, null);
            fragment4.updateXmname(xmname);
        } else {
            fragment2.updateXmid(999, null);
            fragment4.updateXmname(xmname);
        }
        fragment3.updateXmid(xmid);
        mViewPager.setCurrentItem(page);

    }

    /**
     * Saves the id under "xmid" with a synchronous commit, then updates the static field, so tasks
     * started afterwards use the new project. Requires sp, which initData sets.
     */
    public static void updateXmid(String id) {
        SharedPreferences.Editor edit = sp.edit();
        edit.putString("xmid", id);
        edit.commit();
        xmid = id;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {
            MyGroupAsyncTask myGroupAsyncTask = new MyGroupAsyncTask();
            myGroupAsyncTask.execute(xmid);
        }
    }

    public String getXmid() {
        return xmid;
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

        soundPool.stop(soundId);
        soundPool.release();
        soundPool = null;
    }

    /**
     * Worked example: a first press at t=1000 sets lastClickTime to 1000, gives a difference of 0
     * and shows the toast. A press at 4000 gives 3000, so the app exits. A press at 7000 instead
     * gives 6000, so the toast shows again and the timer restarts. A difference of 0 or less also
     * shows the toast.
     */
    @Override
    public void onBackPressed() {
        currentTime = System.currentTimeMillis();

        if (lastClickTime == 0)
            lastClickTime = currentTime;

        // a second press within 5 seconds exits the app
        if (currentTime - lastClickTime > 5000 || (currentTime - lastClickTime) <= 0) {

            Toast.makeText(this, "再次点击将完全退出程序", Toast.LENGTH_SHORT).show();

            lastClickTime = System.currentTimeMillis();
        } else {
            finish();
            // finish alone would close only this screen; System.exit then ends the whole process.
            System.exit(0);
        }
    }


    /**
     * Serves the fixed pages in mFragments. FragmentPagerAdapter keeps each built page in the
     * fragment manager under its tag and reuses it.
     */
    class MenuAdapter extends FragmentPagerAdapter {
        public MenuAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The default getItemId returns the position, so each tag matches the makeFragmentName
            // format for that page.
            tagList.add(makeFragmentName(container.getId(), (int) getItemId(position)));
            return super.instantiateItem(container, position);
        }

        public void update(int id) {
            Fragment fragment = fm.findFragmentByTag(tagList.get(id));
            if (fragment != null) {
                switch (id) {
                    default:
                        break;
                }
            }
        }
    }

    public interface FragmentListener {
        public void onFragmentClickListener(int id);
    }

    /**
     * Drawer department list. Row i shows mLists.get(i) with the size of that department's
     * equipment list, looked up through mIds.get(i).
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mLists.size();
        }

        @Override
        public Object getItem(int i) {
            return mLists.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder myHolder = null;
            if (convertView == null) {
                convertView = View.inflate(MainActivity.this, R.layout.listview_item, null);
                myHolder = new ViewHolder();
                myHolder.text = (TextView) convertView.findViewById(R.id.item_menu);
                convertView.setTag(myHolder);//保存控件
            } else {
                myHolder = (ViewHolder) convertView.getTag();//直接复用
            }
            // Example: name "Lab" with 3 beans gives "Lab(3)". Every id in mIds must have a key in
            // mEquipmets, which both tasks guarantee by adding empty lists.
            myHolder.text.setText(mLists.get(position) + "(" + mEquipmets.get(mIds.get(position)).size() + ")");
            // Only the row matching currentPosition_below is drawn highlighted. Recycled rows are
            // always recoloured, so no stale highlight remains.
            if (position == currentPosition_below) {
                myHolder.text.setBackgroundColor(getResources().getColor(R.color.color_gray_bg));
                myHolder.text.setTextColor(getResources().getColor(R.color.color_blue));
            } else {
                myHolder.text.setBackgroundColor(getResources().getColor(R.color.color_white));
                myHolder.text.setTextColor(getResources().getColor(R.color.color_black));
            }
            return convertView;
        }
    }

    /**
     * Shared by MyAdapter and GroupAdapter, because both inflate the same row layout.
     */
    static class ViewHolder {
        TextView text;
    }


    /**
     * Takes the project id as strings[0] and returns a map whose "result" is "success" or
     * "failed". On a non-200 response, a network error or a JSON error the map stays empty, and
     * onPostExecute then changes nothing and stops the chain.
     */
    class DepartAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {
        // Built on the worker thread; the drawer's lists take them over in onPostExecute.
        private Map<String, ArrayList<EquipmentBean>> equipments;
        private List<String> ids;
        private List<String> names;
        private Map<String, String> departments;

        @Override
        protected Map<String, Object> doInBackground(String... strings) {
            Map<String, Object> result = new HashMap<>();
            URL url = null;
            HttpURLConnection connection = null;
            try {
                // The project id travels in the query string; the POST writes no body.
                url = new URL(App.URL + "/api/YY10/GetBMs?xmid=" + strings[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = connection.getInputStream();
                    byte[] bArr = getBytesByInputStream(is);
                    String backlogJsonStrTmp = new String(bArr, "utf-8");
                    // the body is a quoted, escaped JSON string
                    backlogJsonStrTmp = backlogJsonStrTmp.replace("\\", "");
                    // Example: the body "{\"Table\":[]}", with outer quotes, loses its backslashes
                    // and then its first and last characters, leaving {"Table":[]}. Backslashes
                    // inside values are removed as well.
                    backlogJsonStrTmp = backlogJsonStrTmp.substring(1, backlogJsonStrTmp.length() - 1);
                    // New department state is made at the start, before parsing. An empty body
                    // therefore hands over empty maps, and EquipmentAsyncTask then fills them
                    // only by bmid.
                    equipments = new HashMap<>();
                    ids = new ArrayList<>();
                    departments = new HashMap<>();
                    if (TextUtils.isEmpty(backlogJsonStrTmp)) {
                        result.put("result", "failed");
                        return result;
                    }
                    try {
                        // A parse error leaves "result" unset, so the partly filled lists are
                        // never handed over.
                        JSONObject object = new JSONObject(backlogJsonStrTmp);
                        JSONArray array = object.getJSONArray("Table");
                        names = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            names.add(jsonObject.getString("name"));
                            ids.add(jsonObject.getString("id"));
                            departments.put(jsonObject.getString("id"), jsonObject.getString("name"));
                            // Each department starts with an empty equipment list, so MyAdapter
                            // can read its size before equipment loads.
                            equipments.put(jsonObject.getString("id"), new ArrayList<EquipmentBean>());
                        }
                        result.put("result", "success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null)
                    connection.disconnect();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> stringObjectMap) {
            // Runs on the UI thread, which is why the shared fields are swapped here and not in
            // doInBackground.
            if (!TextUtils.isEmpty((String) stringObjectMap.get("result"))) {
                // The hand-over also happens on "failed", which installs the empty maps built
                // before the empty-body check.
                mEquipmets = equipments;
                mIds = ids;
                mDepartments = departments;
                if (((String) stringObjectMap.get("result")).equals("failed")) {
                    Toast.makeText(MainActivity.this, "部门信息获取失败", Toast.LENGTH_SHORT).show();
                    // After a failure the drawer list is emptied, but equipment is still loaded in
                    // mode "0".
                    mLists = new ArrayList<>();
                    mListView.setAdapter(myAdapter);
                    EquipmentAsyncTask equipmentAsyncTask = new EquipmentAsyncTask();
                    equipmentAsyncTask.execute(xmid, "0");
                } else if (((String) stringObjectMap.get("result")).equals("success")) {
                    mLists = names;
                    myAdapter.notifyDataSetChanged();
                    EquipmentAsyncTask equipmentAsyncTask = new EquipmentAsyncTask();
                    equipmentAsyncTask.execute(xmid, "0");
                }
            }
            super.onPostExecute(stringObjectMap);
        }
    }

    /**
     * Takes the project id as strings[0] and a mode as strings[1]. Mode "0" pushes the grouped
     * equipment to fragment1 from the worker thread; mode "1" leaves that to MyGroupAsyncTask.
     */
    class EquipmentAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {
        // Built on the worker thread; mEquipmets and currentBeans take them over in onPostExecute.
        private Map<String, ArrayList<EquipmentBean>> equipments = new HashMap<>();
        private List<EquipmentBean> loadedBeans;

        @Override
        protected Map<String, Object> doInBackground(String... strings) {
            Map<String, Object> result = new HashMap<>();
            URL url = null;
            HttpURLConnection connection = null;
            try {
                url = new URL(App.URL + "/api/YY10/GetVCSV1?xmid=" + strings[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = connection.getInputStream();
                    byte[] bArr = getBytesByInputStream(is);
                    String backlogJsonStrTmp = new String(bArr, "utf-8");
                    // the body is a quoted, escaped JSON string
                    backlogJsonStrTmp = backlogJsonStrTmp.replace("\\", "");
                    backlogJsonStrTmp = backlogJsonStrTmp.substring(1, backlogJsonStrTmp.length() - 1);
                    if (TextUtils.isEmpty(backlogJsonStrTmp)) {
                        result.put("result", "failed");
                        return result;
                    }
                    try {
                        JSONObject object = new JSONObject(backlogJsonStrTmp);
                        JSONArray array = object.getJSONArray("Table");
                        String departmentName = null;
                        loadedBeans = new ArrayList<>();
                        Set<String> keySet = mEquipmets.keySet();
                        // Starts every known department with an empty list, so a reload does not
                        // append duplicates. Keys come from the last DepartAsyncTask, so
                        // departments with no equipment still appear with size 0.
                        for (String key : keySet) {
                            equipments.put(key, new ArrayList<EquipmentBean>());
                        }
                        for (int i = 0; i < array.length(); i++) {
                            EquipmentBean bean = new EquipmentBean();
                            JSONObject jsonObject = array.getJSONObject(i);
                            String name = jsonObject.optString("cstypename");
                            bean.setId(jsonObject.optString("id"));
                            bean.setEquipmentName(jsonObject.optString("name"));
                            bean.setType(jsonObject.optString("type"));
                            bean.setLastoutval(jsonObject.optString("lastoutval"));
                            bean.setAddr(jsonObject.optString("addr"));
                            bean.setAddn(jsonObject.optString("addn"));
                            bean.setPl(jsonObject.optString("pl"));
                            bean.setPltype(jsonObject.optString("pltype"));
                            bean.setCsdz(jsonObject.optString("csdz"));
                            bean.setCsgnm(jsonObject.optString("csgnm"));
                            bean.setSbid(jsonObject.optString("sbid"));
                            bean.setIsShow(jsonObject.optString("isShow"));
                            bean.setSbbjys(jsonObject.optString("sbbjys"));
                            // Unlike the optString fields, getString throws when "suf" is missing,
                            // which abandons the whole list. The same holds for "mark" or "yongtu"
                            // below.
                            String suf = jsonObject.getString("suf");
                            if (!TextUtils.isEmpty(suf)) {
                                // Example: topic "<prefix>/csmaps/", id "12" and suf ".png" give
                                // "<prefix>/csmaps/12.png". An empty suffix gives an empty icon
                                // name.
                                bean.setEquipmentIconName(topic + jsonObject.optString("id") + suf);
                            } else {
                                bean.setEquipmentIconName("");
                            }

                            String bmid = jsonObject.optString("bmid");

                            // An empty value becomes "0". The unit is "yongtu" when that field is
                            // set, otherwise "mark". For example, val "" with mark "C" gives temp
                            // "0C".
                            String val = "";
                            if (TextUtils.isEmpty(jsonObject.optString("val"))) {
                                val = "0";
                            } else val = jsonObject.getString("val");
                            String mark = "";
                            if (TextUtils.isEmpty(jsonObject.optString("yongtu"))) {
                                mark = jsonObject.getString("mark");
                            } else {
                                mark = jsonObject.getString("yongtu");
                            }
                            bean.setTemp(val + mark);
                            bean.setTempAbove(jsonObject.optString("sxTemp"));
                            bean.setTempBelow(jsonObject.optString("xxTemp"));
                            bean.setTime(jsonObject.optString("updatetime"));
                            bean.setMark(mark);

                            // A row is flagged red when either bjys or sbbjys equals "Red"; a
                            // missing field counts as "Green".
                            if (jsonObject.optString("bjys", "Green").equals("Red") || jsonObject.optString("sbbjys", "Green").equals("Red")) {
                                bean.setRedCircle(true);
                            } else {
                                bean.setRedCircle(false);
                            }
                            // Only the first row's department name is passed on to fragment1.
                            if (i == 0)
                                departmentName = jsonObject.optString("bmname");
                            bean.setDepartmentName(jsonObject.optString("bmname"));
                            loadedBeans.add(bean);

                            // Beans are grouped by bmid. An id that is not among the known
                            // departments gets a new list, but MyAdapter reads only ids listed in
                            // mIds.
                            ArrayList<EquipmentBean> beans = equipments.get(bmid);
                            if (beans == null) {
                                beans = new ArrayList<>();
                            }
                            beans.add(bean);
                            equipments.put(bmid, beans);
                        }
                        // The == comparison matches only because both callers pass the string
                        // literals "0" and "1", which Java interns. A mode string built at runtime
                        // would match neither branch.
                        if (strings[1] == "0") {
                            if (fragment1 != null) {
                                // Called on the worker thread with the new map, before
                                // onPostExecute replaces mEquipmets.
                                fragment1.updateDate(equipments, mIds, departmentName, mLists, xmid);
                            }
                        } else if (strings[1] == "1") {
                        }
                        result.put("result", "success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null)
                    connection.disconnect();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> map) {
            if (!TextUtils.isEmpty((String) map.get("result"))) {
                // On failure mEquipmets and currentBeans keep their previous values, but groups
                // are still reloaded and the list is rebound.
                if (((String) map.get("result")).equals("failed")) {
                    Toast.makeText(MainActivity.this, "部门信息获取失败", Toast.LENGTH_SHORT).show();
                    MyGroupAsyncTask myGroupAsyncTask = new MyGroupAsyncTask();
                    myGroupAsyncTask.execute(xmid);
                    initAdapter();
                    mDrawablelayout.closeDrawer(ll_slideview);
                } else if (((String) map.get("result")).equals("success")) {
                    mEquipmets = equipments;
                    currentBeans = loadedBeans;
                    MyGroupAsyncTask myGroupAsyncTask = new MyGroupAsyncTask();
                    myGroupAsyncTask.execute(xmid);
                    // Rebinding redraws the department rows with the new equipment counts.
                    initAdapter();
                }
            }
            super.onPostExecute(map);
        }
    }

    /**
     * Loads the custom groups for strings[0]. Its onPostExecute then either shows all equipment or
     * replays the selected group's click.
     */
    class MyGroupAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {
        // Built on the worker thread; mGroups takes it over in onPostExecute.
        private List<Department> groups;

        @Override
        protected Map<String, Object> doInBackground(String... strings) {
            Map<String, Object> result = new HashMap<>();
            URL url = null;
            HttpURLConnection connection = null;
            try {
                url = new URL(App.URL + "/api/YY15/CSGGET?xmid=" + strings[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream is = connection.getInputStream();
                    byte[] bArr = getBytesByInputStream(is);
                    String backlogJsonStrTmp = new String(bArr, "utf-8");
                    // the body is a quoted, escaped JSON string
                    backlogJsonStrTmp = backlogJsonStrTmp.replace("\\", "");
                    backlogJsonStrTmp = backlogJsonStrTmp.substring(1, backlogJsonStrTmp.length() - 1);
                    // An empty body counts as success with an empty group list, unlike the other
                    // two tasks, which report "failed".
                    groups = new ArrayList<>();
                    if (TextUtils.isEmpty(backlogJsonStrTmp)) {
                        result.put("result", "success");
                        return result;
                    }
                    try {
                        JSONObject object = new JSONObject(backlogJsonStrTmp);
                        JSONArray array = object.getJSONArray("Table");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject jsonObject = array.getJSONObject(i);
                            Department department = new Department();

                            department.setId(Integer.parseInt(jsonObject.optString("id")));

                            department.setDepartName(jsonObject.optString("name"));

                            department.setCode(jsonObject.optString("code"));

                            department.setXmid(jsonObject.optString("xmid"));

                            department.setBmid(jsonObject.optString("bmid"));

                            // csids is the comma-separated list of equipment ids that group clicks
                            // match against currentBeans.
                            department.setCsids(jsonObject.optString("csids"));

                            department.setBz(jsonObject.optString("bz"));

                            department.setBmname(jsonObject.optString("bmname"));

                            groups.add(department);
                        }
                        result.put("result", "success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null)
                    connection.disconnect();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> map) {
            if (!TextUtils.isEmpty((String) map.get("result"))) {
                if (((String) map.get("result")).equals("failed")) {
                    gAdapter = new GroupAdapter();
                    mGroupView.setAdapter(gAdapter);
                    mDrawablelayout.closeDrawer(ll_slideview);
                } else if (((String) map.get("result")).equals("success")) {
                    // A new GroupAdapter is bound each time, so its rows read the new mGroups.
                    mGroups = groups;
                    gAdapter = new GroupAdapter();
                    mGroupView.setAdapter(gAdapter);
                    mDrawablelayout.closeDrawer(ll_slideview);
                    // The all-equipment request takes precedence over restoring a selected group.
                    if (findAllEquipment) {
                        findAllEquipment = false;
                        fragment1.updateDate2(currentBeans, xmid, true);
                    } else if (currentPosition_above != -1) {
                        // Replays the click on the previously selected group, so chosenBeans is
                        // rebuilt from the new currentBeans and the new csids.
                        mGroupView.performItemClick(mGroupView.getChildAt(currentPosition_above), currentPosition_above, mGroupView.getItemIdAtPosition(currentPosition_above));
                    }
                }
            }
            super.onPostExecute(map);
        }

    }

    /**
     * Mirrors the tab-click styling whenever the page changes, whether by swipe or by
     * setCurrentItem. setChecked keeps the radio selection in step with the page.
     */
    class ViewPagerListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            if(position == 0) {
                firstBtn.setChecked(true);
                mViewPager.setCurrentItem(0, false);
                firstBtn.setCompoundDrawables(null, pic4, null, null);
                firstBtn.setTextColor(getResources().getColor(R.color.color_blue));
                secondBtn.setCompoundDrawables(null, pic1, null, null);
                secondBtn.setTextColor(getResources().getColor(R.color.color_black));
                thirdBtn.setCompoundDrawables(null, pic2, null, null);
                thirdBtn.setTextColor(getResources().getColor(R.color.color_black));
                fourthBtn.setCompoundDrawables(null, pic3, null, null);
                fourthBtn.setTextColor(getResources().getColor(R.color.color_black));
                relativelayout.setVisibility(View.VISIBLE);
            } else if (position == 1) {
                secondBtn.setChecked(true);
                mViewPager.setCurrentItem(1, false);
                firstBtn.setCompoundDrawables(null, pic0, null, null);
                firstBtn.setTextColor(getResources().getColor(R.color.color_black));
                secondBtn.setCompoundDrawables(null, pic5, null, null);
                secondBtn.setTextColor(getResources().getColor(R.color.color_blue));
                thirdBtn.setCompoundDrawables(null, pic2, null, null);
                thirdBtn.setTextColor(getResources().getColor(R.color.color_black));
                fourthBtn.setCompoundDrawables(null, pic3, null, null);
                fourthBtn.setTextColor(getResources().getColor(R.color.color_black));
                relativelayout.setVisibility(View.GONE);
            } else if (position == 2) {
                thirdBtn.setChecked(true);
                mViewPager.setCurrentItem(2, false);
                firstBtn.setCompoundDrawables(null, pic0, null, null);
                firstBtn.setTextColor(getResources().getColor(R.color.color_black));
                secondBtn.setCompoundDrawables(null, pic1, null, null);
                secondBtn.setTextColor(getResources().getColor(R.color.color_black));
                thirdBtn.setCompoundDrawables(null, pic6, null, null);
                thirdBtn.setTextColor(getResources().getColor(R.color.color_blue));
                fourthBtn.setCompoundDrawables(null, pic3, null, null);
                fourthBtn.setTextColor(getResources().getColor(R.color.color_black));
                relativelayout.setVisibility(View.GONE);

            } else if (position == 3) {
                fourthBtn.setChecked(true);
                mViewPager.setCurrentItem(3, false);
                firstBtn.setCompoundDrawables(null, pic0, null, null);
                firstBtn.setTextColor(getResources().getColor(R.color.color_black));
                secondBtn.setCompoundDrawables(null, pic1, null, null);
                secondBtn.setTextColor(getResources().getColor(R.color.color_black));
                thirdBtn.setCompoundDrawables(null, pic2, null, null);
                thirdBtn.setTextColor(getResources().getColor(R.color.color_black));
                fourthBtn.setCompoundDrawables(null, pic7, null, null);
                fourthBtn.setTextColor(getResources().getColor(R.color.color_blue));


                relativelayout.setVisibility(View.GONE);

            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }


    /**
     * Drawer custom-group list. Each row shows the group name followed by the number of entries in
     * its csids.
     */
    private class GroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return mGroups.size();
        }

        @Override
        public Object getItem(int i) {
            return mGroups.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder myHolder = null;
            if (convertView == null) {
                convertView = View.inflate(MainActivity.this, R.layout.listview_item, null);
                myHolder = new ViewHolder();
                myHolder.text = (TextView) convertView.findViewById(R.id.item_menu);
                convertView.setTag(myHolder);//保存控件
            } else {
                myHolder = (ViewHolder) convertView.getTag();//直接复用
            }
            // Example: "3,7,9" gives 3. An empty csids still gives 1, because splitting "" yields
            // one empty string.
            int length = mGroups.get(position).getCsids().split(",").length;
            myHolder.text.setText(mGroups.get(position).getDepartName() + "(" + length + ")");
            // Only the row matching currentPosition_above is drawn highlighted; every other row is
            // reset to white and black.
            if (position == currentPosition_above) {
                myHolder.text.setBackgroundColor(getResources().getColor(R.color.color_gray_bg));
                myHolder.text.setTextColor(getResources().getColor(R.color.color_blue));
            } else {
                myHolder.text.setBackgroundColor(getResources().getColor(R.color.color_white));
                myHolder.text.setTextColor(getResources().getColor(R.color.color_black));
            }
            return convertView;
        }
    }
}
