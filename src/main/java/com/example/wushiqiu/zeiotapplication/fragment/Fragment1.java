/*
 * Shows equipment readings in a pull-to-refresh RecyclerView, in one of three modes held in
 * currentId: null for all departments, "undefine" for a group list, or a department id. In the
 * first two modes a refresh goes through MainActivity, while updateDate and updateDate2 take data
 * from outside and set the mode. A department id is loaded from the server by
 * GetDepartByBmidAsyncTask, which swaps in new mLists and mIds on the UI thread and rebuilds the
 * sticky-header adapter. The Timer, the swipe gesture, setRefreshing, onVisible and a returning
 * activity all pick the same three-way refresh. Tapping a row stores its EquipmentBean; output
 * rows first fetch their switch channels with GetSwitchInfoAsyncTask to choose a switch screen,
 * and other rows open TempControlActivity.
 */
package com.example.wushiqiu.zeiotapplication.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wushiqiu.zeiotapplication.App;
import com.example.wushiqiu.zeiotapplication.R;
import com.example.wushiqiu.zeiotapplication.activity.MainActivity;
import com.example.wushiqiu.zeiotapplication.activity.Switch1Activity;
import com.example.wushiqiu.zeiotapplication.activity.Switch2Activity;
import com.example.wushiqiu.zeiotapplication.activity.Switch8Activity;
import com.example.wushiqiu.zeiotapplication.activity.TempControlActivity;
import com.example.wushiqiu.zeiotapplication.adapter.MainAdapter;
import com.example.wushiqiu.zeiotapplication.bean.EquipmentBean;
import com.example.wushiqiu.zeiotapplication.bean.SwitchBean;
import com.example.wushiqiu.zeiotapplication.bean.WarnBean;
import com.example.wushiqiu.zeiotapplication.listener.RecyclerViewClickListener;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter, RecyclerView, mLists and mDepartments are static, so every instance of this class
 * shares them instead of holding its own.
 */
public class Fragment1 extends MyLazyFragment {
    private View currentView;
    private static MainAdapter mainAdapter;
    private static RecyclerView recyclerView;
    private SwipeRefreshLayout mSwipRefreshLayout;
    /**
     * Equipment rows keyed by department id. mIds gives the order of those keys, which onItemClick
     * follows when it flattens the lists in all-departments mode.
     */
    private static Map<String, ArrayList<EquipmentBean>> mLists;
    private static List<String> mDepartments;
    private TextView tv_title_name;
    private String titleName;  //记录部门名称
    private String xmid;       //记录项目id
    private List<String> mIds;
    /**
     * The row tapped last. It is replaced on every tap, and GetSwitchInfoAsyncTask reads it in
     * onPostExecute to pick and fill the switch screen.
     */
    private EquipmentBean eBean;
    private boolean isPrepared;

    /**
     * Message codes handled by mHandler. UPDATE_TITLE shows or hides the header text, and the
     * other two hand a reload to MainActivity.
     */
    private final static int UPDATE_TITLE = 0x00000001; //更新标题
    private static final int UPDATE_ALL = 2;            //更新全部
    private static final int UPDATE_MYGROUP = 3;        //更新分组
    private Timer timer;
    /**
     * Set once the Timer is running. It is an instance field, so a view rebuilt by onCreateView on
     * the same fragment does not start a second Timer.
     */
    private boolean flag = false;
    /**
     * Mode switch read by every refresh path: null means all departments, "undefine" means the
     * group list from updateDate2, and any other value is a department id for
     * GetDepartByBmidAsyncTask.
     */
    private String currentId = null;
    private String paraName;
    private String bmname;
    /**
     * Kept only to pass back unchanged to MainActivity.updateMyGroup. It is set by updateDate2.
     */
    private boolean myFlag = false;
    /**
     * Rows behind positions in the two flat modes. updateDate resets it to an empty list, and
     * updateDate2 replaces it with the caller's list.
     */
    private List<EquipmentBean> currentBeans;
    /**
     * Prefix for equipment icon URLs. It is set only when App.user is "default" or "hkhj".
     */
    private String topic;
    private boolean isRefreshing = false;        //页面是否在刷新

    private boolean isFirstLoad = false;
    /**
     * Used both as the request code when starting screens and as the result code that
     * onActivityResult accepts.
     */
    public static final int TEMP_RETURN = 2;     //温湿度返回时
    /**
     * Extra key for the "yes"/"no" answer that onActivityResult reads from a returning screen.
     */
    public static final String ACTIVITY_BACK = "com.wushiqiu.activity_back";
    public static final String WARN_RECORD_FOR_CSID = "com.wushiqiu.warn.csid";
    /**
     * Filled on the worker thread in GetSwitchInfoAsyncTask.doInBackground and read in its
     * onPostExecute. Its size picks the switch screen.
     */
    private List<SwitchBean> switchBeans;
    private boolean hasIn = false;
    private boolean hasOut = false;
    private String switchVal;

    //处理消息，更新title
    private Handler mHandler = new Handler() {
        // mHandler is bound to the Looper of the thread that built this fragment. The Timer
        // thread, worker threads and updateDate all send messages here so that views and
        // MainActivity are touched on that thread.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_TITLE:
                    // updateDate2 sets titleName to null, so the group list shows no header text.
                    if (titleName == null) {
                        tv_title_name.setVisibility(View.GONE);
                    } else {
                        tv_title_name.setVisibility(View.VISIBLE);
                        tv_title_name.setText(titleName);
                    }
                    break;
                case UPDATE_ALL:
                    // The Timer and setRefreshing send this code instead of calling MainActivity
                    // from their own thread.
                    MainActivity activity = (MainActivity) getActivity();
                    activity.refreshAllEquipment();
                    break;
                case UPDATE_MYGROUP:
                    MainActivity activity2 = (MainActivity) getActivity();
                    activity2.updateMyGroup(myFlag);
                    break;
            }
        }
    };

    /**
     * initView has to run before initEvent, because initEvent attaches listeners to the views that
     * initView looks up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The layout is inflated with a null parent, so the root's XML layout params are not
        // resolved against container.
        currentView = inflater.inflate(R.layout.fragment_main, null);
        // Both known users get the same icon path. For any other user, topic keeps its earlier
        // value.
        if (App.user.equals("default")) {
            topic = App.URL + "/csmaps/";
        } else if (App.user.equals("hkhj")) {
            topic = App.URL + "/csmaps/";
        }
        initView();
        initDate();
        initEvent();
        // The Timer starts with the first view of this instance and is cancelled only in
        // onDestroy.
        if (!flag) {
            Log.e("devuser", "timer开启了");
            //开启定时器一段时间
            startTimer();
            flag = true;
        }

        return currentView;
    }

    /**
     * 开启定时器
     */
    private void startTimer() {
        // Each Timer has its own background thread, so run() below never executes on the UI
        // thread.
        timer = new Timer();
        // The first run is after 30 000 ms and later runs follow every 30 000 ms. Each run repeats
        // the refresh for the current mode.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (currentId == null) {
                    mHandler.sendEmptyMessage(UPDATE_ALL);
                } else if (currentId == "undefine") {
                    mHandler.sendEmptyMessage(UPDATE_MYGROUP);
                } else {
                    GetDepartByBmidAsyncTask asyncTask = new GetDepartByBmidAsyncTask();
                    asyncTask.execute(currentId);
                }
            }
        }, 30000, 30 * 1000);
    }

    /**
     * Row taps pick the bean for the current mode, and the swipe gesture reloads the current mode.
     */
    private void initEvent() {
        recyclerView.addOnItemTouchListener(new RecyclerViewClickListener(getActivity(), recyclerView, new RecyclerViewClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                final Intent intent = new Intent();
                eBean = new EquipmentBean();
                String type;
                String csid;
                // In all-departments mode, position indexes currentBeans, which is built by
                // appending each department's list in mIds order. For example, with mIds [A, B],
                // three beans in A and two in B, a fresh currentBeans gives position 4 as B's
                // second bean.
                if (currentId == null) {
                    for (int i = 0; i < mIds.size(); i++) {
                        currentBeans.addAll(mLists.get(mIds.get(i)));
                    }
                    intent.putExtra(TempControlActivity.XMID, xmid);
                    type = currentBeans.get(position).getType();
                    csid = currentBeans.get(position).getId();
                    eBean = currentBeans.get(position);
                    final Bundle bundle = new Bundle();
                    bundle.putSerializable(TempControlActivity.TEMP_BEAN, eBean);
                    intent.putExtras(bundle);
                } else if (currentId.equals("undefine")) {
                    intent.putExtra(TempControlActivity.XMID, xmid);

                    type = currentBeans.get(position).getType();
                    csid = currentBeans.get(position).getId();
                    eBean = currentBeans.get(position);
                    final Bundle bundle = new Bundle();
                    bundle.putSerializable(TempControlActivity.TEMP_BEAN, eBean);
                    intent.putExtras(bundle);
                } else {
                    intent.putExtra(TempControlActivity.XMID, xmid);
                    type = mLists.get(currentId).get(position).getType();
                    csid = mLists.get(currentId).get(position).getId();
                    eBean = mLists.get(currentId).get(position);
                    final Bundle bundle = new Bundle();
                    bundle.putSerializable(TempControlActivity.TEMP_BEAN, eBean);
                    intent.putExtras(bundle);
                }

                // Only the type "输出" takes the switch path. That path builds its own Intent from
                // eBean in GetSwitchInfoAsyncTask.onPostExecute, so the extras set above are used
                // only by TempControlActivity.
                if (type != null && type.equals("输出")) {
                    GetSwitchInfoAsyncTask asynctask = new GetSwitchInfoAsyncTask();
                    asynctask.execute(csid);
                } else {
                    intent.setClass(getActivity(), TempControlActivity.class);
                    // The reply comes back through onActivityResult, which reloads or jumps to
                    // warnings depending on ACTIVITY_BACK.
                    startActivityForResult(intent, TEMP_RETURN);
                }
            }

            @Override
            public void onItemLongClick(View view, int position, RecyclerView.ViewHolder vh) {

            }
        }));
        mSwipRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // In all-departments mode the spinner keeps turning until updateDate reaches
                // initAdapter, which stops it.
                if (currentId == null) {
                    MainActivity activity = (MainActivity) getActivity();
                    activity.refreshAllEquipment();
                } else if (currentId == "undefine") {
                    MainActivity activity = (MainActivity) getActivity();
                    activity.updateMyGroup(myFlag);
                    if (mSwipRefreshLayout != null) {
                        mSwipRefreshLayout.setRefreshing(false);
                    }
                } else {
                    // In department mode the spinner is stopped by initAdapter on success or by
                    // onPostExecute.
                    GetDepartByBmidAsyncTask asyncTask = new GetDepartByBmidAsyncTask();
                    asyncTask.execute(currentId);
                }
            }
        });
    }

    private void initDate() {

    }


    /**
     * @param departmentName 项目名称
     */
    public void updateDate(final Map<String, ArrayList<EquipmentBean>> map, final List<String> ids, String departmentName, final List<String> departments, String xmid) {
        // Setting currentId to null puts the timer, pull-to-refresh and item clicks into the
        // all-departments mode. The collections are then replaced by the caller's own instances,
        // on the UI thread together with the adapter, since this runs on the caller's worker thread.
        currentId = null;
        titleName = departmentName;
        this.xmid = xmid;
        // The title goes through mHandler before the activity check, so the header text still
        // changes when the list itself cannot be rebuilt.
        Message msg = Message.obtain();
        msg.what = UPDATE_TITLE;
        mHandler.sendMessage(msg);
        if(getActivity()==null){
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // the fragment may have left its activity since
                if (getActivity() == null) {
                    return;
                }
                currentBeans = new ArrayList<>();
                mLists = map;
                mDepartments = departments;
                mIds = ids;
                initAdapter();
            }
        });

    }

    /**
     * Switches to group mode and shows the given list flat. A null title makes UPDATE_TITLE hide
     * the header view.
     */
    public void updateDate2(List<EquipmentBean> beans, String xmid, boolean flag) {
        currentId = "undefine";
        currentBeans = beans;
        myFlag = flag;
        titleName = null;
        this.xmid = xmid;
        Message msg = Message.obtain();
        msg.what = UPDATE_TITLE;
        mHandler.sendMessage(msg);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initAdapter2(currentBeans);
            }
        });

    }


    /**
     * Flat list without the sticky-header scroll listener, and without stopping the swipe spinner.
     */
    private void initAdapter2(List<EquipmentBean> beans) {
        LinearLayoutManager llmanager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(llmanager);
        mainAdapter = new MainAdapter(getActivity(), beans);
        recyclerView.setAdapter(mainAdapter);
    }

    /**
     * Builds the grouped list from mLists, mIds and mDepartments and keeps the header view in step
     * with scrolling. It reads the static fields, so they must be assigned before it runs.
     */
    private void initAdapter() {
        // The same view id that initView resolves into tv_title_name, here looked up through the
        // activity.
        final TextView tvStickyHeaderView = (TextView) getActivity().findViewById(R.id.tv_sticky_header_view);
        LinearLayoutManager llmanager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        // A new LayoutManager and adapter on every call means the RecyclerView starts again from
        // the top after each reload.
        recyclerView.setLayoutManager(llmanager);
        mainAdapter = new MainAdapter(getActivity(), mLists, mIds, mDepartments);
        recyclerView.setAdapter(mainAdapter);
        if (mSwipRefreshLayout != null) {
            mSwipRefreshLayout.setRefreshing(false);
        }
        // the listener of the adapter built before goes, so they do not pile up
        recyclerView.clearOnScrollListeners();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The row found 5 px below the list's top, at the header's horizontal middle,
                // gives its content description as the header text when it has one.
                View stickyInfoView = recyclerView.findChildViewUnder(tvStickyHeaderView.getMeasuredWidth() / 2, 5);
                if (stickyInfoView != null && stickyInfoView.getContentDescription() != null) {
                    tvStickyHeaderView.setText(String.valueOf(stickyInfoView.getContentDescription()));
                }
                // This looks at the row just below the header. A positive top on a HAS_STICK_VIEW
                // row pushes the header up by the overlap. For example, a 40 px header over a row
                // at top 25 gets translationY of -15.
                View transInfoView = recyclerView.findChildViewUnder(tvStickyHeaderView.getMeasuredWidth() / 2, tvStickyHeaderView.getMeasuredHeight() + 1);
                if (transInfoView != null && transInfoView.getTag() != null) {
                    // The tag has to be an Integer. A tag of any other type makes this cast throw
                    // ClassCastException.
                    int transViewStatus = (int) transInfoView.getTag();
                    int dealtY = transInfoView.getTop() - tvStickyHeaderView.getMeasuredHeight();
                    if (transViewStatus == MainAdapter.HAS_STICK_VIEW) {
                        // Once the row below the header reaches the list's top, the header goes
                        // back to its resting place.
                        if (transInfoView.getTop() > 0) {
                            tvStickyHeaderView.setTranslationY(dealtY);
                        } else {
                            tvStickyHeaderView.setTranslationY(0);
                        }
                    } else if (transViewStatus == MainAdapter.NONE_STICKY_VIEW) {
                        tvStickyHeaderView.setTranslationY(0);
                    }
                }
            }
        });
    }


    /**
     * Reads the whole stream into memory in 1 KB chunks and returns the bytes. Closing bis also
     * closes the stream that was passed in.
     */
    private byte[] getBytesByInputStream(InputStream is) throws IOException {
        byte[] bytes = null;
        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length = 0;

        try {
            // Reading stops at the first read that returns 0 or -1. An IOException goes on to the
            // callers' catch.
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
     * 初始化控件
     */
    private void initView() {
        // tv_title_name uses the same id that initAdapter looks up as the sticky header.
        recyclerView = (RecyclerView) currentView.findViewById(R.id.recyclerView);
        tv_title_name = (TextView) currentView.findViewById(R.id.tv_sticky_header_view);
        mSwipRefreshLayout = (SwipeRefreshLayout) currentView.findViewById(R.id.swip_refresh_layout);
    }


    /**
     * 每次点击其他侧边栏发送请求
     */
    public void sendUdp(String x, String name) {
        Log.e("devuser", "重新发送请求" + x);
        if (!x.equals("-1")) {
            titleName = name;
            GetDepartByBmidAsyncTask asyncTask=new GetDepartByBmidAsyncTask();
            asyncTask.execute(x);
            // The task receives x as its argument and does not read currentId, so setting the mode
            // after execute does not change the request.
            currentId = x;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == TEMP_RETURN) {
            MainActivity activity = (MainActivity) getActivity();
            if (!TextUtils.isEmpty(data.getStringExtra(ACTIVITY_BACK))) {
                if (data.getStringExtra(ACTIVITY_BACK).equals("yes")) {
                    if (currentId == null) {
                        MainActivity mainActivity = (MainActivity) getActivity();
                        if (mainActivity != null) {
                            mainActivity.refreshAllEquipment();
                        }
                    } else if (currentId.equals("undefine")) {
                        MainActivity mainActivity = (MainActivity) getActivity();
                        mainActivity.updateMyGroup(myFlag);
                    } else {
                        GetDepartByBmidAsyncTask asyncTask = new GetDepartByBmidAsyncTask();
                        // the department shown, also when its last load found nothing
                        asyncTask.execute(currentId);
                    }

                } else if (data.getStringExtra(ACTIVITY_BACK).equals("no")) {
                    List<WarnBean> mWarns = (List<WarnBean>) data.getSerializableExtra(WARN_RECORD_FOR_CSID);
                    activity.setCurrentPage(1, mWarns, null);
                }
            }

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the Timer thread started in onCreateView, so no refresh fires after the fragment is
        // destroyed.
        timer.cancel();
        timer = null;
    }

    /**
     * Changes the mode without loading anything. The next Timer tick, swipe or onVisible loads for
     * the new value.
     */
    public void updateCurrentId(String id) {
        currentId = id;
    }

    /**
     * Shows the spinner first and then starts the reload for the current mode. Nothing happens
     * before initView has found the swipe layout.
     */
    public void setRefreshing() {
        if (mSwipRefreshLayout != null) {
            mSwipRefreshLayout.setRefreshing(true);
            if (currentId == null) {
                mHandler.sendEmptyMessage(UPDATE_ALL);
            } else if (currentId == "undefine") {
                mHandler.sendEmptyMessage(UPDATE_MYGROUP);
            } else {
                GetDepartByBmidAsyncTask asyncTask = new GetDepartByBmidAsyncTask();
                asyncTask.execute(currentId);
            }
        }
    }


    @Override
    protected void onVisible() {
        if (currentId == null) {
            MainActivity mainActivity = (MainActivity) getActivity();
            if (mainActivity != null) {
                mainActivity.refreshAllEquipment();
            }
        } else if (currentId.equals("undefine")) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.updateMyGroup(myFlag);
        } else {
            GetDepartByBmidAsyncTask asyncTask = new GetDepartByBmidAsyncTask();
            // the department shown, also when its last load found nothing
            asyncTask.execute(currentId);
        }

    }

    @Override
    protected void onInvisible() {

    }


    /**
     * Loads one department's equipment. Its single argument is the department id.
     */
    class GetDepartByBmidAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {
        // Built on the worker thread; mLists and mIds take them over on the UI thread.
        private Map<String, ArrayList<EquipmentBean>> loadedLists;
        private List<String> loadedIds;
        @Override
        protected Map<String, Object> doInBackground(String... strings) {
            Map<String, Object> result = new HashMap<>();
            HttpURLConnection connection = null;
            try {
                // The id goes into the query string as given. The request is a POST with no body
                // written.
                String requestUrl = App.URL+"/api/YY10/GetVCSV2?bmid=" + strings[0];
                URL url = new URL(requestUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(10000);
                connection.setRequestMethod("POST");//请求方式
                connection.setDoOutput(true);
                connection.setDoInput(true);
                // Any status other than 200 returns an empty map, so onPostExecute does nothing.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {//成功
                    InputStream is = connection.getInputStream();
                    //将网络流读取成字节数组
                    byte[] bytes = getBytesByInputStream(is);
                    //把字节数组转换成字符串
                    String str = new String(bytes, "UTF-8");
                    //去除字符串中的转义字符\\
                    String jsonStr = str.replace("\\", "");
                    String backlogJsonStrTmp = jsonStr.substring(1, jsonStr.length() - 1);
                    // A reply that is only the two quote marks leaves nothing after trimming, and
                    // that counts as no data.
                    if (TextUtils.isEmpty(backlogJsonStrTmp)) {
                        result.put("result", "failed");
                        return result;
                    }
                    try {
                        JSONObject object = new JSONObject(backlogJsonStrTmp);
                        JSONArray array = object.getJSONArray("Table");
                        // The new lists are built here on the background thread. mLists and mIds
                        // take them over on the UI thread, where initAdapter rebuilds the adapter.
                        loadedLists = new HashMap<>();
                        // Only the requested bmid gets a list. Any row whose "bmid" differs from
                        // strings[0] makes loadedLists.get return null, and lists.add then throws
                        // NullPointerException, which the catch below does not handle.
                        loadedLists.put(strings[0], new ArrayList<EquipmentBean>());
                        loadedIds = new ArrayList<>();
                        for (int i = 0; i < array.length(); i++) {
                            EquipmentBean bean = new EquipmentBean();
                            JSONObject obj = array.getJSONObject(i);
                            // The value is not used, but a row without "cstypename" still throws
                            // JSONException, and then the whole load reports "failed".
                            obj.getString("cstypename");

                            bean.setId(obj.getString("id"));

                            bean.setEquipmentName(obj.getString("name"));
                            bean.setLastoutval(obj.getString("lastoutval"));
                            bean.setAddr(obj.getString("addr"));
                            bean.setAddn(obj.getString("addn"));
                            bean.setPl(obj.getString("pl"));
                            bean.setPltype(obj.getString("pltype"));
                            bean.setCsdz(obj.getString("csdz"));
                            bean.setCsgnm(obj.getString("csgnm"));
                            bean.setSbid(obj.getString("sbid"));
                            bean.setIsShow(obj.getString("isShow"));
                            bean.setType(obj.getString("type"));
                            bean.setSbbjys(obj.getString("sbbjys"));
                            String suf = obj.getString("suf");
                            if (!TextUtils.isEmpty(suf)) {
                                // The icon URL is topic, then the id, then the suffix. For
                                // example, a topic ending in "/csmaps/", id "12" and suf ".jpg"
                                // give ".../csmaps/12.jpg".
                                bean.setEquipmentIconName(topic + obj.optString("id") + suf);
                            } else {
                                bean.setEquipmentIconName("");
                            }
                            String departmentId = obj.getString("bmid");
                            // An empty reading counts as zero before the unit is appended. For
                            // example, val "" with mark "%" shows "0%".
                            String val = TextUtils.isEmpty(obj.getString("val")) ? "0" : obj.getString("val");
                            String mark = obj.getString("mark");
                            bean.setTemp(val + mark);
                            bean.setTempAbove(obj.getString("sxTemp"));
                            bean.setTempBelow(obj.getString("xxTemp"));
                            bean.setTime(obj.getString("updatetime"));
                            bean.setMark(mark);
                            String alarmColor = obj.optString("bjys", "Green");
                            String deviceAlarmColor = obj.optString("sbbjys", "Green");
                            // Either alarm colour being "Red" marks the row. bjys counts as
                            // "Green" when it is missing.
                            if (alarmColor.equals("Red") || deviceAlarmColor.equals("Red")) {
                                bean.setRedCircle(true);
                            } else {
                                bean.setRedCircle(false);
                            }
                            // Only the first row sets the title and the single id in loadedIds.
                            // titleName is written here on the worker thread and shown later by
                            // UPDATE_TITLE from onPostExecute.
                            if (i == 0) {
                                titleName = obj.getString("bmname");
                                loadedIds.add(departmentId);
                            }
                            bean.setDepartmentName(obj.getString("bmname"));
                            ArrayList<EquipmentBean> lists = loadedLists.get(departmentId);
                            lists.add(bean);
                            loadedLists.put(departmentId, lists);
                        }
                        // Handed over on the UI thread, unless the fragment has left its activity by
                        // then.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    mLists = loadedLists;
                                    mIds = loadedIds;
                                    initAdapter();
                                }
                            }
                        });
                        // "success" only tells onPostExecute to update the title and stop the
                        // spinner. The list itself is rebuilt by the Runnable posted above.
                        result.put("result", "success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        result.put("result", "failed");
                    }
                    return result;
                } else {
                    // Same empty result as an I/O error. onPostExecute then leaves the screen and
                    // the spinner unchanged.
                    return result;
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }

            // Reached after a MalformedURLException or IOException, with no "result" key set.
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> stringObjectMap) {
            // result is empty when the response is not 200 or when I/O fails.
            if (!TextUtils.isEmpty((String) stringObjectMap.get("result"))) {
                // This shows the title taken from the first row of the reply, or the previous
                // title when the load failed.
                final Message msg = Message.obtain();
                msg.what = UPDATE_TITLE;
                mHandler.sendMessage(msg);
                if (mSwipRefreshLayout != null) {
                    mSwipRefreshLayout.setRefreshing(false);
                }
                // "failed", for an empty or unreadable reply, replaces the list with an empty
                // adapter. A null result, from an HTTP or I/O error, skips this block, so the
                // spinner keeps running.
                if (((String) stringObjectMap.get("result")).equals("failed")) {
                    // On "failed" the "暂无数据" toast appears and the list is replaced by an empty
                    // flat adapter.
                    Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
                    mainAdapter=new MainAdapter(getActivity(),new ArrayList<EquipmentBean>());
                    recyclerView.setAdapter(mainAdapter);
                } else if (((String) stringObjectMap.get("result")).equals("success")) {

                }

            }
            super.onPostExecute(stringObjectMap);
        }
    }


    /**
     * Fetches the switch channels of one output device by its csid and opens the switch screen
     * that matches eBean.getIsShow() and the channel count.
     */
    class GetSwitchInfoAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(String... strings) {
            Map<String, Object> result = new HashMap<>();
            HttpURLConnection connection=null;
            try {
                String requestUrl =App.URL+"/api/YY15/CSSGET?csid=" + strings[0];
                URL url = new URL(requestUrl);
                // The csid is sent as the request body too, encoded with the platform's default
                // charset, as well as in the query string.
                String datePare = strings[0];//上传↑
                byte[] data = datePare.getBytes();
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(10000);
                connection.setRequestMethod("POST");//请求方式
                connection.setDoOutput(true);
                connection.setDoInput(true);
                OutputStream os = connection.getOutputStream();
                //将上传数据写到流中
                os.write(data);
                os.flush();//把流中的数据立即推送到输出流中
                os.close();
                // Any status other than 200 leaves the result empty, so tapping the row then opens
                // nothing.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {//成功
                    InputStream is = connection.getInputStream();
                    //将网络流读取成字节数组
                    byte[] bytes = getBytesByInputStream(is);
                    //把字节数组转换成字符串
                    String str = new String(bytes, "UTF-8");
                    //去除字符串中的转义字符\\
                    String jsonStr = str.replace("\\", "");
                    String backlogJsonStrTmp = jsonStr.substring(1, jsonStr.length() - 1);
                    // An empty reply counts as a device with no channels and leads to the "failed"
                    // branch below.
                    if (TextUtils.isEmpty(backlogJsonStrTmp)) {
                        result.put("result", "failed");
                        //如果有那么这个获取某个开关返回的内容为空
                        switchBeans = new ArrayList<>();
                        return result;
                    }
                    try {
                        // A new list on each run, so channels from an earlier device never carry
                        // over.
                        switchBeans = new ArrayList<>();
                        JSONObject object = new JSONObject(backlogJsonStrTmp);
                        JSONArray array = object.getJSONArray("Table");
                        for (int i = 0; i < array.length(); i++) {
                            SwitchBean bean = new SwitchBean();
                            JSONObject obj = array.getJSONObject(i);
                            bean.setId(obj.getString("id"));
                            bean.setVal(obj.getString("outval"));
                            bean.setName(obj.getString("name"));
                            switchBeans.add(bean);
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
                if (connection != null) {
                    connection.disconnect();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> stringObjectMap) {
            // "failed" opens Switch1Activity only when isShow is "0". Any other value only shows
            // the "当前没有状态" toast.
            if (!TextUtils.isEmpty((String) stringObjectMap.get("result"))) {
                if (((String) stringObjectMap.get("result")).equals("failed")) {
                    if(eBean!=null&&eBean.getIsShow()!=null){
                        if (eBean.getIsShow().equals("0")) {
                            final Intent intent = new Intent();
                            intent.setClass(getActivity(), Switch1Activity.class);
                            final Bundle bundle = new Bundle();
                            bundle.putSerializable(TempControlActivity.TEMP_BEAN, eBean);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else {
                            Toast.makeText(getActivity(), "当前没有状态", Toast.LENGTH_SHORT).show();
                        }
                    }

                } else if (((String) stringObjectMap.get("result")).equals("success")) {
                    // With "success", isShow "0" opens Switch1Activity without the channel list.
                    // isShow "1" picks a screen by channel count, and any other value opens
                    // nothing.
                    if(eBean!=null&&eBean.getIsShow()!=null) {
                        if (eBean.getIsShow().equals("0")) {
                            final Intent intent = new Intent();
                            intent.setClass(getActivity(), Switch1Activity.class);
                            final Bundle bundle = new Bundle();
                            bundle.putSerializable(TempControlActivity.TEMP_BEAN, eBean);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        } else if (eBean.getIsShow().equals("1")) {

                            // One channel, or more than two, goes to Switch8Activity, and exactly
                            // two go to Switch2Activity. Zero channels open nothing. Each of these
                            // screens gets the channel list and eBean.
                            if (switchBeans.size() == 1) {
                                final Intent intent = new Intent();
                                intent.setClass(getActivity(), Switch8Activity.class);
                                intent.putExtra(Switch2Activity.BEANS, (Serializable) switchBeans);
                                final Bundle bundle = new Bundle();
                                bundle.putSerializable(TempControlActivity.TEMP_BEAN, eBean);
                                intent.putExtras(bundle);
                                // Started with TEMP_RETURN, so its reply reaches onActivityResult
                                // like a reply from TempControlActivity.
                                startActivityForResult(intent,TEMP_RETURN);
                            } else if (switchBeans.size() == 2) {
                                final Intent intent = new Intent();
                                intent.setClass(getActivity(), Switch2Activity.class);
                                intent.putExtra(Switch2Activity.BEANS, (Serializable) switchBeans);
                                final Bundle bundle = new Bundle();
                                bundle.putSerializable(TempControlActivity.TEMP_BEAN, eBean);
                                intent.putExtras(bundle);
                                startActivityForResult(intent,TEMP_RETURN);
                            } else if (switchBeans.size() > 2) {
                                final Intent intent = new Intent();
                                intent.setClass(getActivity(), Switch8Activity.class);
                                intent.putExtra(Switch2Activity.BEANS, (Serializable) switchBeans);
                                final Bundle bundle = new Bundle();
                                bundle.putSerializable(TempControlActivity.TEMP_BEAN, eBean);
                                intent.putExtras(bundle);
                                startActivityForResult(intent,TEMP_RETURN);
                            }
                        }
                    }
                }
            }
            super.onPostExecute(stringObjectMap);
        }
    }
}
