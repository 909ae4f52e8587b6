/*
 * Lets the user name a new group and tick equipment rows, then posts the choice to the server's
 * CSGUPD endpoint with the project xmid and closes on success. The equipment list comes from
 * MainActivity as a serializable extra and is copied into currentBeans. The ticked rows are kept
 * as row indices in the positions set, which MyAdapter reads to draw each checkbox and the counter
 * text reports. The search button hands both the list and the set to ParameterSearchActivity, and
 * a COUNT_CHANGE result replaces the set and redraws the list. The request runs on an AsyncTask
 * whose result map decides between a toast and finishing.
 */
package com.example.wushiqiu.zeiotapplication.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.example.wushiqiu.zeiotapplication.bean.EquipmentBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 新建自定义分组：与编辑分组（AddCustomGroupTooActivity）相同，但没有预选的设备，
 * 提交时不带分组 id 而带项目 xmid，由服务器新建分组
 */
public class AddCustomGroupActivity extends Activity implements View.OnClickListener {
    /**
     * Extra keys under which currentBeans and positions go to ParameterSearchActivity;
     * onActivityResult reads the returned set back under POSITIONS.
     */
    public static String BEANS = "com.wushiqiu.beans";
    public static String POSITIONS = "com.wushiqiu.positions";
    /**
     * Request code for the search screen; onActivityResult checks only resultCode, not this value.
     */
    private static final int REQUEST_CODE = 2;

    private ListView listView_group;
    private TextView tv_add_group;
    private EditText et_groupName;
    private TextView tv_select_count;//已添加设备个数
    private LinearLayout ll_cancle;
    private LinearLayout ll_search_group;
    private MyAdapter mAdapter;
    private List<EquipmentBean> currentBeans;
    /** currentBeans 中被选中的行 */
    private Set<Integer> positions;
    private SharedPreferences sp;
    /**
     * Project id from MainActivity, sent as xmid so the group is created in that project.
     */
    private String xmid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_group);
        initView();
        initDate();
        // Created after initDate so that currentBeans and positions, which getCount and getView
        // read, already exist.
        mAdapter = new MyAdapter();
        listView_group.setAdapter(mAdapter);
        initEvent();
    }

    private void initView() {
        listView_group = (ListView) findViewById(R.id.listView_group);
        tv_add_group = (TextView) findViewById(R.id.tv_add_group);
        et_groupName = (EditText) findViewById(R.id.et_groupName);
        tv_select_count = (TextView) findViewById(R.id.tv_select_count);
        ll_cancle = (LinearLayout) findViewById(R.id.ll_cancle);
        ll_search_group = (LinearLayout) findViewById(R.id.ll_search_group);
    }

    private void initDate() {
        // Preferences written at login; "id" and "password" are sent as uid and pwd with the group
        // request.
        sp = getSharedPreferences("zeiot", MODE_PRIVATE);
        positions = new HashSet<>();
        currentBeans = new ArrayList<>();
        // 设备还没加载完时 MainActivity 传来的是 null
        List<EquipmentBean> beans = (List<EquipmentBean>) getIntent().getSerializableExtra(MainActivity.BEANS);
        if (beans != null) {
            currentBeans.addAll(beans);
        }
        xmid = getIntent().getStringExtra(MainActivity.XMID);
        // A new group has no preselected rows, so the counter starts at zero.
        tv_select_count.setText("已添加" + positions.size() + "台设备");
    }

    private void initEvent() {
        tv_add_group.setOnClickListener(this);
        ll_cancle.setOnClickListener(this);
        ll_search_group.setOnClickListener(this);
        listView_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The checkbox state decides the change: a ticked row is removed from positions
                // and an unticked one added, then the box is flipped, so the set and the visible
                // boxes stay in step; being a Set, positions never counts a row twice.
                CheckBox cb_selected = (CheckBox) view.findViewById(R.id.cb_selected);
                if (cb_selected.isChecked()) {
                    positions.remove(position);
                } else {
                    positions.add(position);
                }
                cb_selected.setChecked(!cb_selected.isChecked());
                tv_select_count.setText("已添加" + positions.size() + "台设备");
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_add_group:
                // An empty name or an empty selection only shows a toast and stops here, so the
                // body is built only with a name and at least one row.
                String groupname = et_groupName.getText().toString().trim();
                if (TextUtils.isEmpty(groupname)) {
                    Toast.makeText(this, "分组名称不能为空", Toast.LENGTH_SHORT).show();
                    break;
                } else if (positions.size() <= 0) {
                    Toast.makeText(this, "分组参数不能为0", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Joins the ids of the ticked beans with commas and cuts the trailing comma, so
                // rows with ids 7 and 12 give "7,12" in HashSet iteration order; the size check
                // above guarantees at least one id, so the cut never leaves a negative length.
                StringBuilder stringBuilder = new StringBuilder();
                for (Integer key : positions) {
                    stringBuilder.append(currentBeans.get(key).getId() + ",");
                }
                String csids = stringBuilder.substring(0, stringBuilder.length() - 1);
                // Every value is form-encoded so names holding &, = or non-ASCII text arrive
                // intact; no group id is sent, only xmid.
                String content = "uid=" + encodeFormValue(sp.getString("id", null)) + "&pwd=" + encodeFormValue(sp.getString("password", null))
                        + "&xmid=" + encodeFormValue(xmid) + "&name=" + encodeFormValue(groupname) + "&csids=" + encodeFormValue(csids);
                new AddMyGroupAsyncTask().execute(content);
                break;
            case R.id.ll_cancle:
                finish();
                break;
            case R.id.ll_search_group:
                Intent intent = new Intent();
                intent.setClass(this, ParameterSearchActivity.class);
                // The search screen gets the whole list and the current set so it shows and edits
                // the same selection.
                intent.putExtra(BEANS, (Serializable) currentBeans);
                intent.putExtra(POSITIONS, (Serializable) positions);
                startActivityForResult(intent, REQUEST_CODE);
                break;
        }
    }

    /**
     * String.valueOf turns a null preference into the text "null" before encoding; the checked
     * encoding exception is rethrown unchecked.
     */
    private static String encodeFormValue(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 查询页面以 COUNT_CHANGE 返回新的选中行
        if (resultCode == AddCustomGroupTooActivity.COUNT_CHANGE) {
            // The returned set replaces the old one, and setting the adapter again makes each
            // visible row redraw its checkbox from it.
            positions = (Set<Integer>) data.getSerializableExtra(POSITIONS);
            listView_group.setAdapter(mAdapter);
            tv_select_count.setText("已添加" + positions.size() + "台设备");
        }
    }

    /**
     * 与编辑分组同一个 CSGUPD 请求，不带 id
     */
    class AddMyGroupAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {
        @Override
        protected Map<String, Object> doInBackground(String... strings) {
            Map<String, Object> tempMap = new HashMap<>();
            HttpURLConnection conn = null;
            try {
                // The whole form goes in the POST body; a non-200 reply or an IOException leaves
                // the map empty, so onPostExecute shows nothing.
                URL url = new URL(App.URL + "/api/YY15/CSGUPD");
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                OutputStream os = conn.getOutputStream();
                os.write(strings[0].getBytes());
                os.flush();
                os.close();
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    // The reply is a quoted string: backslashes are removed and the first and last
                    // characters cut, so 操作成功 in quotes becomes 操作成功 and maps to success; an empty
                    // text maps to failed and any other text is passed on as the message.
                    String backlogJsonStr = new String(getBytesByInputStream(conn.getInputStream()), "UTF-8").replace("\\", "");
                    backlogJsonStr = backlogJsonStr.substring(1, backlogJsonStr.length() - 1);
                    if (TextUtils.isEmpty(backlogJsonStr)) {
                        tempMap.put("result", "failed");
                    } else if (backlogJsonStr.equals("操作成功")) {
                        tempMap.put("result", "success");
                    } else {
                        tempMap.put("result", backlogJsonStr);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return tempMap;
        }

        @Override
        protected void onPostExecute(Map<String, Object> stringObjectMap) {
            // An empty map means no usable reply and nothing is shown; success returns
            // COUNT_CHANGE so the caller knows the groups changed, while failed or a server
            // message appears as a toast.
            if (!TextUtils.isEmpty((String) stringObjectMap.get("result"))) {
                if (((String) stringObjectMap.get("result")).equals("success")) {
                    setResult(AddCustomGroupTooActivity.COUNT_CHANGE, new Intent());
                    Toast.makeText(AddCustomGroupActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(AddCustomGroupActivity.this, (String) stringObjectMap.get("result"), Toast.LENGTH_SHORT).show();
                }
            }
            super.onPostExecute(stringObjectMap);
        }
    }

    /**
     * Draws currentBeans with one checkbox per row, ticked when its index is in positions; reused
     * row views get both the name and the check set on every call.
     */
    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return currentBeans.size();
        }

        @Override
        public Object getItem(int i) {
            return currentBeans.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = View.inflate(AddCustomGroupActivity.this, R.layout.listview_item_group_selected, null);
            }
            ((TextView) view.findViewById(R.id.tv_parmeterName)).setText(currentBeans.get(i).getEquipmentName());
            ((CheckBox) view.findViewById(R.id.cb_selected)).setChecked(positions.contains(i));
            return view;
        }
    }

    /**
     * Reads until read returns zero or less, then closes the stream; the 1024-byte buffer only
     * limits each read, not the total size.
     */
    private byte[] getBytesByInputStream(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        while ((length = is.read(buffer)) > 0) {
            baos.write(buffer, 0, length);
        }
        is.close();
        return baos.toByteArray();
    }
}
