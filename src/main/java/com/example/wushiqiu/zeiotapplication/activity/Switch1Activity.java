/*
 * Shows one switch-type device as open or closed and lets the user flip it, sending the new value
 * to the server's SEND endpoint. The device arrives as an EquipmentBean extra, its lastoutval sets
 * the first state, and the stored id and password identify the user. A tap flips isOpen, redraws
 * at once, and starts an AsyncTask whose result map is reported by a toast.
 */
package com.example.wushiqiu.zeiotapplication.activity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wushiqiu.zeiotapplication.App;
import com.example.wushiqiu.zeiotapplication.R;
import com.example.wushiqiu.zeiotapplication.bean.EquipmentBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 单路开关：只有开和关两种状态，当前状态取自设备的 lastoutval（0 为关），点击开关发送另一种状态
 */
public class Switch1Activity extends Activity implements View.OnClickListener {
    private LinearLayout ll_back;
    private TextView tv_title;
    private TextView tv_bmname;//部门名称
    private TextView tv_state;//开关状态
    private ImageView iv_switch;

    private String id;
    private String pwd;
    private EquipmentBean bean;
    /**
     * True unless lastoutval parses to 0; sent to the server as "1" or "0".
     */
    private boolean isOpen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_switch_1);
        initView();
        initDate();
        ll_back.setOnClickListener(this);
        iv_switch.setOnClickListener(this);
    }

    private void initDate() {
        SharedPreferences sp = getSharedPreferences("zeiot", MODE_PRIVATE);
        id = sp.getString("id", null);
        pwd = sp.getString("password", null);
        bean = (EquipmentBean) getIntent().getSerializableExtra(TempControlActivity.TEMP_BEAN);
        // An empty lastoutval counts as 100, so a device with no reading starts as open; "0" or
        // "0.0" parses to 0 and gives closed.
        float switchVal = TextUtils.isEmpty(bean.getLastoutval()) ? 100 : Float.parseFloat(bean.getLastoutval());
        isOpen = switchVal != 0;
        tv_title.setText(bean.getEquipmentName());
        tv_bmname.setText(bean.getDepartmentName());
        showState();
    }

    private void initView() {
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_bmname = (TextView) findViewById(R.id.tv_bmname);
        tv_state = (TextView) findViewById(R.id.tv_state);
        iv_switch = (ImageView) findViewById(R.id.iv_switch);
    }

    private void showState() {
        iv_switch.setImageResource(isOpen ? R.mipmap.icon_open : R.mipmap.icon_close);
        tv_state.setText(isOpen ? "开启" : "关闭");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                finish();
                break;
            case R.id.iv_switch:
                // The state and picture change before the request ends; only the toast tells
                // whether the server accepted it.
                isOpen = !isOpen;
                showState();
                // Eleven values in a fixed order that doInBackground relies on: indices 0 to 2 go
                // in the query string, 3 to 10 in the body.
                new ChangeSwitchStateAsyncTask().execute(id, pwd, isOpen ? "1" : "0", bean.getAddr(), bean.getAddn(), bean.getPl(), bean.getPltype(), bean.getCsdz(), bean.getCsgnm(), bean.getSbid(), bean.getId());
                break;
        }
    }

    /*修改开关状态异步任务，与 Switch2Activity 相同*/
    class ChangeSwitchStateAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {
        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> result = new HashMap<>();
            //连不上或返回码不是200时也算设置失败
            result.put("result", "failed");
            HttpURLConnection connection = null;
            try {
                //参数需编码后再拼接
                for (int i = 0; i < params.length; i++) {
                    // Each value is encoded in place; a null field becomes the text "null" through
                    // String.valueOf.
                    params[i] = URLEncoder.encode(String.valueOf(params[i]), "UTF-8");
                }
                URL url = new URL(App.URL + "/api/YY15/SEND?uid=" + params[0] + "&pwd=" + params[1] + "&val=" + params[2]);
                // Indices 3 to 10 form the body: addr, addn, pl, pltype, csdz, csgnm, sbid and the
                // bean id.
                String datePare = "&addr=" + params[3] + "&addn=" + params[4] + "&pl=" + params[5] + "&pltype=" + params[6] + "&csdz=" + params[7] + "&csgnm=" + params[8] + "&sbid=" + params[9] + "&id=" + params[10];
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(10 * 1000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                OutputStream outStream = connection.getOutputStream();
                outStream.write(datePare.getBytes());
                outStream.flush();
                outStream.close();
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String result1 = new String(getBytesByInputStream(connection.getInputStream()), "UTF-8").replace("\\", "");
                    // A text shorter than two characters becomes empty instead of being cut;
                    // otherwise the wrapping quote marks go, and any text containing 成功 counts as
                    // success, so 设置成功 in quotes gives success.
                    result1 = result1.length() < 2 ? "" : result1.substring(1, result1.length() - 1);
                    result.put("result", result1.contains("成功") ? "success" : "failed");
                }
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
            // doInBackground always sets result to failed or success, so one of the two toasts
            // always appears.
            if (!TextUtils.isEmpty((String) stringObjectMap.get("result"))) {
                if (((String) stringObjectMap.get("result")).equals("failed")) {//设置失败
                    Toast.makeText(Switch1Activity.this, "设置失败", Toast.LENGTH_SHORT).show();
                } else if (((String) stringObjectMap.get("result")).equals("success")) {//设置成功
                    Toast.makeText(Switch1Activity.this, "设置成功", Toast.LENGTH_SHORT).show();
                }
            }
            super.onPostExecute(stringObjectMap);
        }
    }

    /**
     * Reads until read returns zero or less, then closes the stream.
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
