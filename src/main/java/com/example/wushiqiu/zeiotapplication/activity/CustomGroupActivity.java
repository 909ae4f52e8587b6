/*
 * Shows the custom groups of one project (xmid) fetched from the server, and lets the user open a
 * group for editing, add a new group, or delete one after a confirm dialog. onCreate finds the
 * views, reads the intent extras and SharedPreferences, wires the listeners and then calls
 * getDate, which runs MyGroupAsyncTask in the background. That task's onPostExecute swaps in the
 * new list, toggles the list and empty image, and refreshes the adapter. A confirmed delete posts
 * the stored uid and password plus the group id through DeleteMyGroupAsyncTask, which reports the
 * outcome in a toast. Returning from either child screen with REQUEST_CODE triggers a fresh fetch.
 */
package com.example.wushiqiu.zeiotapplication.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wushiqiu.zeiotapplication.App;
import com.example.wushiqiu.zeiotapplication.R;
import com.example.wushiqiu.zeiotapplication.adapter.MyGroupAdapter;
import com.example.wushiqiu.zeiotapplication.bean.Department;
import com.example.wushiqiu.zeiotapplication.bean.EquipmentBean;
import com.example.wushiqiu.zeiotapplication.dialog.CommitDialog;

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
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomGroupActivity extends Activity implements View.OnClickListener {
    private ListView listView_group;
    private TextView tv_add_group;
    public static String FLAG = "com.wushiqiu.flag";
    /**
     * Used as the request code when starting the add and edit screens, and also as the result code
     * this screen sets when it closes.
     */
    public static final int REQUEST_CODE = 1;
    /**
     * Intent extra key under which the tapped Department is handed to the edit screen.
     */
    public static String CURRENT_BEAN = "com.wushiqiu.currentbean";
    private static List<Department> groupNames;
    private List<EquipmentBean> currentBeans;
    private ImageView iv_bg_none;
    private String xmid;
    private LinearLayout ll_back;
    /**
     * Replaced only in MyGroupAsyncTask.onPostExecute on the UI thread, so it stays null until the
     * first fetch succeeds; the item click and delete handlers index into it by adapter position.
     */
    private List<Department> mGroups;
    private MyGroupAdapter mAdapter;
    private Set<Integer> positions;
    private CommitDialog deleteDialog;
    private SharedPreferences sp;
    private String groupName;

    /**
     * initView must run before initEvent because the listeners are set on those views, and
     * initDate must too, because initEvent registers on mAdapter; getDate comes last since it
     * sends the xmid read in initDate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_custom_group);
        initView();
        initDate();
        initEvent();
        getDate();
    }

    private void initEvent() {
        ll_back.setOnClickListener(this);
        tv_add_group.setOnClickListener(this);
        listView_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(CustomGroupActivity.this, AddCustomGroupTooActivity.class);
                // mGroups is the same list given to the adapter in onPostExecute, so the tapped
                // position selects the row the user sees; the full equipment list goes along
                // unchanged.
                intent.putExtra(CustomGroupActivity.CURRENT_BEAN, (Serializable) mGroups.get(position));
                intent.putExtra(MainActivity.BEANS, (Serializable) currentBeans);
                startActivityForResult(intent, CustomGroupActivity.REQUEST_CODE);
            }
        });
        mAdapter.setOnDeleteClickedListener(new MyGroupAdapter.OnDeleteClickListener() {
            @Override
            public void onDeleteClicked(final int position) {
                deleteDialog = new CommitDialog(CustomGroupActivity.this);
                deleteDialog.setTitle("确认要删除分组么？");
                deleteDialog.showDialog();
                deleteDialog.setPositiveButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String uid = sp.getString("id", null);
                        String pwd = sp.getString("password", null);
                        // The id is read when the user confirms, from whatever list mGroups holds
                        // at that moment.
                        int id = mGroups.get(position).getId();
                        DeleteMyGroupAsyncTask asyncTask = new DeleteMyGroupAsyncTask();
                        //参数需编码后再拼接
                        String content = "uid=" + Uri.encode(uid) +
                                "&pwd=" + Uri.encode(pwd) + "&id=" + String.valueOf(id);
                        // execute uses AsyncTask's default serial executor, so this delete request
                        // runs before the fetch queued by getDate on the next line, and the
                        // refreshed list reflects the server after the delete.
                        asyncTask.execute(content);
                        getDate();
                        deleteDialog.hideDialog();
                    }
                });
                deleteDialog.setNegativeButton(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        deleteDialog.hideDialog();
                    }
                });
            }
        });
    }

    private void initDate() {
        sp = getSharedPreferences("zeiot", Context.MODE_PRIVATE);
        // Unchecked cast of the equipment list passed by the caller; it is only forwarded to the
        // add and edit screens, never read here.
        currentBeans = (List<EquipmentBean>) getIntent().getSerializableExtra(MainActivity.BEANS);
        xmid = getIntent().getStringExtra(MainActivity.XMID);
        // Created here but not attached to the ListView until the first successful fetch.
        mAdapter = new MyGroupAdapter(CustomGroupActivity.this);
    }

    private void initView() {
        listView_group = (ListView) findViewById(R.id.listView_group);
        tv_add_group = (TextView) findViewById(R.id.tv_add_group);
        iv_bg_none = (ImageView) findViewById(R.id.iv_bg_none);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The add screen receives the equipment list and xmid so the new group can be tied to
            // this project.
            case R.id.tv_add_group:
                Intent intent = new Intent();
                intent.setClass(CustomGroupActivity.this, AddCustomGroupActivity.class);
                intent.putExtra(MainActivity.BEANS, (Serializable) currentBeans);
                intent.putExtra(MainActivity.XMID, xmid);
                startActivityForResult(intent, CustomGroupActivity.REQUEST_CODE);
                break;
            case R.id.ll_back:
                Intent intent1 = new Intent();
                // An empty intent with result code REQUEST_CODE tells the caller the user left
                // this screen; onBackPressed sets the same result.
                CustomGroupActivity.this.setResult(CustomGroupActivity.REQUEST_CODE, intent1);
                CustomGroupActivity.this.finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // positions is reset on every return from a child screen, whatever the request code.
        positions = new HashSet<Integer>();
        // Any result code, including a cancel from the child screen, refreshes the list when it
        // was started with REQUEST_CODE.
        if (requestCode == CustomGroupActivity.REQUEST_CODE) {
            getDate();
        }
    }

    public void getDate() {
        MyGroupAsyncTask asyncTask = new MyGroupAsyncTask();
        asyncTask.execute(xmid);
    }

    class MyGroupAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {
        //后台线程只填这个列表，界面用的mGroups在onPostExecute中才替换
        private List<Department> groups;

        @Override
        protected Map<String, Object> doInBackground(String... strings) {
            Map<String, Object> map = new HashMap<String, Object>();
            //用于连接
            HttpURLConnection conn = null;
            try {
                //URL地址
                URL url = new URL(App.getInstance().URL + "/api/YY15/CSGGET?xmid=" + strings[0]);
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    byte[] bytes = getBytesByInputStream(is);
                    //获得返回数据
                    String backlogJsonStr = new String(bytes, "UTF-8");
//将数据进行处理
                    String backlogJsonStrTmp = backlogJsonStr.replace("\\", "");
                    String backlogJsonStrNew = backlogJsonStrTmp.substring(1, backlogJsonStrTmp.length() - 1);
                    // Created before the empty check so that a bare "" reply still reaches
                    // onPostExecute as success with an empty list, which shows the empty image.
                    groups = new ArrayList<Department>();
                    if (TextUtils.isEmpty(backlogJsonStrNew)) {
                        map.put("result", "success");
                        return map;
                    }
                    try {
//解析json数据
                        JSONObject jsonObject1 = new JSONObject(backlogJsonStrNew);
                        JSONArray jsonArray = jsonObject1.getJSONArray("Table");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            Department department = new Department();
                            // The server sends id as a string, so it is parsed to int here; the
                            // other fields are stored as strings.
                            department.setId(Integer.parseInt(jsonObject.getString("id")));
                            department.setDepartName(jsonObject.getString("name"));
                            department.setCode(jsonObject.getString("code"));
                            department.setXmid(jsonObject.getString("xmid"));
                            department.setBmid(jsonObject.getString("bmid"));
                            department.setCsids(jsonObject.getString("csids"));
                            department.setBz(jsonObject.getString("bz"));
                            department.setBmname(jsonObject.getString("bmname"));
                            groups.add(department);

                        }
//设置成功的标识
                        map.put("result", "success");

                    } catch (JSONException e) {
                        // A parse error leaves no result in the map, so onPostExecute leaves the
                        // current list and views as they were.
                        e.printStackTrace();
                    }

                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();

                }
            }
            // On a non-200 code, a malformed URL or an IO error the map is empty, which
            // onPostExecute ignores the same way as a parse error.
            return map;
        }

        @Override
        protected void onPostExecute(Map<String, Object> stringObjectMap) {
            // Only the value "success" updates the screen; a missing, empty or "failed" result
            // keeps the previous data. Whenever success is set, groups has been assigned, so
            // mGroups never becomes null here.
            if (!TextUtils.isEmpty((String) stringObjectMap.get("result")) && !((String) stringObjectMap.get("result")).equals("failed")) {
                if (((String) stringObjectMap.get("result")).equals("success")) {
                    mGroups = groups;
                    // An empty list hides the ListView and shows iv_bg_none instead; otherwise the
                    // two are swapped back.
                    if (mGroups.size() <= 0) {
                        listView_group.setVisibility(View.GONE);
                        iv_bg_none.setVisibility(View.VISIBLE);
                    } else {
                        listView_group.setVisibility(View.VISIBLE);
                        iv_bg_none.setVisibility(View.GONE);
                    }
                    mAdapter.updateAdapter(mGroups);
                    //数据填充到adapter中
                    listView_group.setAdapter(mAdapter);
                }
            }
            super.onPostExecute(stringObjectMap);
        }
    }

    class DeleteMyGroupAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(String... strings) {
            // Starting from "failed" means a lost connection, an exception or a non-200 code all
            // end in the failure toast.
            Map<String, Object> map = new HashMap<String, Object>();
            //连不上或返回码不是200时也提示删除失败
            map.put("result", "failed");
            //用于连接
            HttpURLConnection conn = null;
            try {
                //URL地址
                URL url = new URL(App.getInstance().URL + "/api/YY15/CSGDEL");
                //拼装post的数据
                String datePare = strings[0];
                // The body is the form string built in the confirm handler, whose uid and pwd were
                // percent-encoded before joining, so the default charset does not change it.
                byte[] datas = datePare.getBytes();//即为所需传递的数据
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                OutputStream out = conn.getOutputStream();
                out.write(datas);
                out.flush();
                out.close();
                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    byte[] bytes = getBytesByInputStream(is);
                    String backlogJsonStr = new String(bytes, "UTF-8");
                    String backlogJsonStrTmp = backlogJsonStr.replace("\\", "");
                    // Same unwrapping as the fetch: strip backslashes, then drop the surrounding
                    // quote characters.
                    String backlogJsonStrNew = backlogJsonStrTmp.substring(1, backlogJsonStrTmp.length() - 1);
                    if (TextUtils.isEmpty(backlogJsonStrNew)) {
                        map.put("result", "failed");
                        return map;
                    } else if (backlogJsonStrNew.equals("验证失败")) {
                        map.put("result", "failed");
                        return map;
                    }
                    //设置成功的标识
                    map.put("result", "success");
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (conn != null) {
                    conn.disconnect();

                }
            }
            return map;
        }

        @Override
        protected void onPostExecute(Map<String, Object> stringObjectMap) {
            //判断，若成功则进行提示，若失败也进行提示
            if (!TextUtils.isEmpty((String) stringObjectMap.get("result"))) {
                if (((String) stringObjectMap.get("result")).equals("failed")) {
                    Toast.makeText(CustomGroupActivity.this, "删除失败！", Toast.LENGTH_SHORT).show();
                } else if (((String) stringObjectMap.get("result")).equals("success")) {
                    Toast.makeText(CustomGroupActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
                }
            }
            super.onPostExecute(stringObjectMap);
        }

    }

    /**
     * 通过inpuStream获取到byte[]数组
     */
    private byte[] getBytesByInputStream(InputStream is) throws IOException {
        byte[] bytes = null;
        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length = 0;

        try {
            // Reads in 1024-byte chunks until read returns -1 at the end of the stream, appending
            // each chunk to baos.
            while ((length = bis.read(buffer)) > 0) {
                baos.write(buffer, 0, length);
            }
            baos.flush();
            bytes = baos.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
            // The exception is logged and rethrown, so callers drop the response into their own
            // IOException handler instead of getting null bytes.
            throw e;
        } finally {
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                // Closing the BufferedInputStream also closes the connection's input stream it
                // wraps.
                bis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // Sets the same result as the back button in the title bar so the caller can treat both
        // exits alike; super.onBackPressed then runs the default back handling.
        CustomGroupActivity.this.setResult(CustomGroupActivity.REQUEST_CODE, intent);
        CustomGroupActivity.this.finish();
        super.onBackPressed();
    }
}
