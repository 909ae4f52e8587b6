/*
 * Lets the user edit an existing custom device group by renaming it and changing which devices
 * belong to it, then posts the change to the server. initDate builds one list with the group's
 * current members first and all other devices after them, and records the members' list indices in
 * the positions set. Row taps, the search screen's result and the adapter all read or replace that
 * same set of indices. Saving turns the checked indices back into device ids and sends them with
 * the stored credentials from a background task. On the server's success reply it returns result
 * code COUNT_CHANGE to the caller and closes.
 */
package com.example.wushiqiu.zeiotapplication.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wushiqiu.zeiotapplication.App;
import com.example.wushiqiu.zeiotapplication.R;
import com.example.wushiqiu.zeiotapplication.bean.Department;
import com.example.wushiqiu.zeiotapplication.bean.EquipmentBean;
import com.example.wushiqiu.zeiotapplication.bean.Parameter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 编辑自定义分组
 */

public class AddCustomGroupTooActivity extends Activity implements View.OnClickListener {

    private ListView listView_group;
    private TextView tv_add_group;
    private EditText et_groupName;
    private TextView tv_select_count;//已添加设备个数
    private LinearLayout ll_cancle;
    private MyAdapter mAdapter;
    /**
     * Rows shown in the list, members first; its order must not change after initDate, because
     * positions stores indices into it rather than ids.
     */
    private List<EquipmentBean> currentBeans;
    /**
     * Every device as received from the intent, in the sender's order.
     */
    private List<EquipmentBean> currentBeansCopy;
    /**
     * Starts as a copy of all devices; initDate removes the members, so what remains is the
     * non-members appended after them.
     */
    private List<EquipmentBean> currentBeansBackup;
    public static final String CONTENTS = "contents";
    public static final String GROUP_NAME = "com.wushiqiu.group.name";
    public static final String NAMES = "groupname";
    public static String BEANS = "com.wushiqiu.beans";
    public static String POSITIONS = "com.wushiqiu.positions";
    private int selectCount = 0;
    private List<EquipmentBean> unChosenBeans;
    private LinearLayout ll_search_group;
    public static final int REQUEST_CODE=2;
    public static final int COUNT_CHANGE = 1;
    public static final String SP_NAME = "mygroup";
    public static final String POSITION_CHOSEN = "com.wushiqiu.position.chosen";
    /**
     * Indices into currentBeans of the checked rows; as a HashSet it holds each index once, and
     * its iteration order is not list order.
     */
    private Set<Integer> positions;
    private SharedPreferences sp;
    private Department mDepartment;
    private int mId;
    private List<Department> myDepartments;
    private List<Parameter> mParameters;

    /**
     * Created on the main thread, so COUNT_CHANGE messages refresh the count label there; the row
     * click listener posts one after each toggle.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case COUNT_CHANGE:
                    tv_select_count.setText("已添加"+positions.size()+"台设备");
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_group);
        // initView must run before initDate, which writes to the count label and name field, and
        // initDate before initAdapter, whose getCount reads currentBeans.
        initView();
        initDate();
        initAdapter();
        initEvent();
    }

    /**
     * 事件处理
     */
    private void initEvent() {
        tv_add_group.setOnClickListener(this);
        ll_cancle.setOnClickListener(this);
        ll_search_group.setOnClickListener(this);
        listView_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                TextView tv_parmeterName = (TextView) view.findViewById(R.id.tv_parmeterName);
                CheckBox cb_selected = (CheckBox) view.findViewById(R.id.cb_selected);
                boolean ischeck = false;
                // The checkbox state before the tap decides the toggle. Set has no remove(int), so
                // position is boxed and removed as a value, not as an index.
                if (cb_selected.isChecked()) {
                    ischeck = false;
                    positions.remove(position);
                } else {
                    ischeck = true;
                    positions.add(position);
                }
                mHandler.sendEmptyMessage(COUNT_CHANGE);
                cb_selected.setChecked(ischeck);
            }
        });
    }

    private void initAdapter() {
        mAdapter = new MyAdapter();
        listView_group.setAdapter(mAdapter);
    }

    private void initDate() {
        sp = getSharedPreferences("zeiot", MODE_PRIVATE);
        positions = new HashSet<>();
        currentBeans = new ArrayList<>();
        unChosenBeans = new ArrayList<>();
        currentBeansBackup=new ArrayList<>();
        // Expects the caller to put a serializable List of EquipmentBean under MainActivity.BEANS
        // and the group under CustomGroupActivity.CURRENT_BEAN.
        currentBeansCopy = (List<EquipmentBean>) getIntent().getSerializableExtra(MainActivity.BEANS);
        currentBeansBackup.addAll(currentBeansCopy);
        mDepartment = (Department) getIntent().getSerializableExtra(CustomGroupActivity.CURRENT_BEAN);
        String str = mDepartment.getCsids();
        // csids is a comma-separated id list, and each id is matched against every device, so
        // members come out in csids order. For csids "7,3" with devices [3,5,7], currentBeans
        // becomes [7,3] and the backup [5].
        String[] split = str.split(",");
        for (int i = 0; i <split.length ; i++) {
            for (int j = 0; j <currentBeansCopy.size() ; j++) {
                if (currentBeansCopy.get(j).getId().equals(split[i])){
                    currentBeans.add(currentBeansCopy.get(j));
                    currentBeansBackup.remove(currentBeansCopy.get(j));
                }
            }
        }
        // Members occupy indices 0 to n-1, so those are the initially checked positions; for the
        // example above, {0,1}.
        for (int i = 0; i <currentBeans.size() ; i++) {
            positions.add(i);
        }
        // Appending the non-members gives [7,3,5] for the example.
        currentBeans.addAll(currentBeansBackup);
        tv_select_count.setText("已添加"+positions.size()+"台设备");
        et_groupName.setText(mDepartment.getDepartName());
    }

    /**
     * 初始化界面
     */
    private void initView() {
        listView_group = (ListView) findViewById(R.id.listView_group);
        tv_add_group = (TextView) findViewById(R.id.tv_add_group);
        et_groupName = (EditText) findViewById(R.id.et_groupName);
        tv_select_count = (TextView) findViewById(R.id.tv_select_count);
        ll_cancle = (LinearLayout) findViewById(R.id.ll_cancle);
        ll_search_group = (LinearLayout) findViewById(R.id.ll_search_group);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_add_group:
                String groupname=et_groupName.getText().toString().trim();
                if (TextUtils.isEmpty(groupname)){
                    Toast.makeText(this, "分组名称不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }else if (positions.size()<=0){
                    Toast.makeText(this, "分组参数不能为0", Toast.LENGTH_SHORT).show();
                    break;
                }
                String uid = sp.getString("id",null);//uid=aaa
                String password = sp.getString("password",null);//&pwd=bbb
                int id = mDepartment.getId();//&id=ffff
                StringBuilder stringBuilder = new StringBuilder();
                // Each checked index maps back to its device id; the HashSet's order decides the
                // id order in csids.
                for (Integer key:positions) {
                    stringBuilder.append(currentBeans.get(key).getId()+",");
                }
                // Removes the trailing comma, so ids a and b give "a,b," cut to "a,b". The size
                // check above keeps the builder from being empty here.
                String csids = stringBuilder.substring(0,stringBuilder.length()-1);//&csids=aa,bb,cc
                // The text values are URL-encoded, so commas and non-ASCII group names survive in
                // the form body.
                String  content = "uid=" + encodeFormValue(uid) + "&pwd=" + encodeFormValue(password) +
                        "&id=" + id+ "&name=" + encodeFormValue(groupname)+ "&csids=" +encodeFormValue(csids);
                UpdateMyGroupAsyncTask asyncTask = new UpdateMyGroupAsyncTask();
                asyncTask.execute(content);
                break;
            case R.id.ll_cancle:
                finish();
                break;
            case R.id.ll_search_group:
                Intent intent = new Intent();
                intent.setClass(this,ParameterSearchActivity.class);
                // The search screen gets the whole list and the current index set;
                // onActivityResult reads a new set back from POSITIONS.
                intent.putExtra(BEANS,(Serializable)currentBeans);
                intent.putExtra(POSITIONS, (Serializable) positions);
                startActivityForResult(intent,REQUEST_CODE);
                break;
        }
    }

    /**
     * Encodes a form value as UTF-8. String.valueOf turns null into the text null, so a stored
     * credential that is absent is sent as that word.
     */
    private static String encodeFormValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Posts the group update off the main thread; result is "success", a server message, or "failed"
     * for an empty reply, a request that fails or a status other than 200.
     */
    class UpdateMyGroupAsyncTask extends AsyncTask<String, Integer, Map<String,Object>> {
        @Override
        protected Map<String, Object> doInBackground(String... strings) {
            Map<String, Object> tempMap = new HashMap<>();
            // Defaults to failed, so an exception or a status other than 200 leaves this value in
            // the map.
            tempMap.put("result", "failed");
            URL url;
            InputStream is;
            HttpURLConnection conn = null;
            try {
				url = new URL(App.URL + "/api/YY15/CSGUPD");
                String str = strings[0];
                byte[] data = str.getBytes();
                conn = (HttpURLConnection) url.openConnection();
                // Only the connect step is bounded, at 10 seconds.
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                // The whole body is written and the stream closed before getResponseCode is read.
                OutputStream os = conn.getOutputStream();
                os.write(data);
                os.flush();
                os.close();
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    is = conn.getInputStream();
                    byte[] bytesByInputStream = getBytesByInputStream(is);
                    String backlogJsonStr = new String(bytesByInputStream, "UTF-8");
                    // Removes every backslash, then the first and last characters; a body holding
                    // the quoted string "ok" becomes ok.
                    backlogJsonStr=backlogJsonStr.replace("\\","");
                    backlogJsonStr = backlogJsonStr.substring(1, backlogJsonStr.length() - 1);
                    // An empty remainder means failed, the exact success text means success, and
                    // anything else is kept as the server's message to toast.
                    if (TextUtils.isEmpty(backlogJsonStr)){
                        tempMap.put("result", "failed");
                    }else if (backlogJsonStr.equals("操作成功")){
                        tempMap.put("result", "success");
                    }else {
                        tempMap.put("result", backlogJsonStr);
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    // Released whether the request succeeded or threw.
                    conn.disconnect();
                }
            }
            return tempMap;
        }

        @Override
        protected void onPostExecute(Map<String, Object> stringObjectMap) {
            // Anything but success is toasted, leaving the user on this screen.
            if (!TextUtils.isEmpty((String) stringObjectMap.get("result"))) {
                if (((String) stringObjectMap.get("result")).equals("success")) {
                    Intent intent = new Intent();
                    // COUNT_CHANGE (1) is used as the result code, so the caller has to test for 1
                    // rather than RESULT_OK.
                    setResult(COUNT_CHANGE, intent);
                    Toast.makeText(AddCustomGroupTooActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(AddCustomGroupTooActivity.this, (String) stringObjectMap.get("result"), Toast.LENGTH_SHORT).show();
                }
            }
            super.onPostExecute(stringObjectMap);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this result code is acted on; requestCode is not compared, so any child returning 1
        // replaces positions.
        if (resultCode == COUNT_CHANGE) {
            positions = (Set<Integer>) data.getSerializableExtra(POSITIONS);
            // Setting the same adapter again makes every row rebind against the new set.
            listView_group.setAdapter(mAdapter);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                   tv_select_count.setText("已添加"+positions.size()+"台设备");
                }
            });
        }
    }

    /**
     * 数据适配
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count is the full device list, members and non-members alike.
            return currentBeans.size();
        }

        @Override
        public Object getItem(int i) {
            return currentBeans.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, matching the index-based positions set.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder mHolder = null;
            // Rows are recycled through a ViewHolder tag. The checkbox is therefore set both ways
            // on each bind, or a reused row would keep the previous row's check state.
            if (view == null) {
                mHolder = new ViewHolder();
                view = View.inflate(AddCustomGroupTooActivity.this, R.layout.listview_item_group_selected, null);
                mHolder.ll_checkbox = (LinearLayout) view.findViewById(R.id.ll_checkbox);
                mHolder.tv_parmeterName = (TextView) view.findViewById(R.id.tv_parmeterName);
                mHolder.cb_box=(CheckBox)view.findViewById(R.id.cb_selected);
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) view.getTag();
            }
            mHolder.tv_parmeterName.setText(currentBeans.get(i).getEquipmentName());
            if (positions.contains(i)){
                mHolder.cb_box.setChecked(true);
            }else {
                mHolder.cb_box.setChecked(false);
            }
            return view;
        }
    }

    private static class ViewHolder {
        TextView tv_parmeterName;
        LinearLayout ll_checkbox;
        CheckBox cb_box;
    }

    /**
     * InputSteam转字节数组
     * @param inputStream
     * InputSteam
     * @return 字节数组
     */
    private byte[] getBytesByInputStream(InputStream inputStream) throws IOException {
        // Reads the whole stream into memory; a failed read goes on to the caller's catch.
        byte[] bytes = null;
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Reads up to 1024 bytes at a time until read returns -1 at the end of the stream.
        byte[] buffer = new byte[1024];
        int length = 0;
        try {
            while ((length = bufferedInputStream.read(buffer)) > 0) {
                byteArrayOutputStream.write(buffer, 0, length);
            }
            byteArrayOutputStream.flush();
            bytes = byteArrayOutputStream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown so the caller's IOException handler runs and the result stays failed.
            throw e;
        } finally {
            try {
                // Each close has its own catch, so a failure closing one stream does not stop the
                // other from closing; closing the buffered wrapper also closes the connection's
                // stream.
                byteArrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                bufferedInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }
}
