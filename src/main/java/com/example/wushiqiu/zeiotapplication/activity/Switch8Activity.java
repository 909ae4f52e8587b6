/*
 * Shows one device's switch positions as areas of a circular selector and sends the chosen
 * position's value to the server. initDate reads the saved login from the "zeiot" preferences and
 * the device and switch list from the launching Intent, then finds which switch value equals the
 * device's last output value. The circle's loadFinish callback labels up to eight areas from that
 * list and marks the matched one. Tapping an area updates the state text and starts a
 * ChangeSwitchStateAsyncTask, which POSTs the value with the device's address fields and shows a
 * success or failure toast. Leaving by the back row or the Back key returns Fragment1.TEMP_RETURN
 * with a "yes" flag to the caller.
 */
package com.example.wushiqiu.zeiotapplication.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.example.wushiqiu.zeiotapplication.bean.SwitchBean;
import com.example.wushiqiu.zeiotapplication.fragment.Fragment1;
import com.example.wushiqiu.zeiotapplication.myview.EightDivideCircle;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives an EquipmentBean under TempControlActivity.TEMP_BEAN and a List of SwitchBean under
 * BEANS; both extras must be present, because initDate reads them without null checks.
 */
public class Switch8Activity extends Activity implements View.OnClickListener {

    private TextView tv_title;
    private LinearLayout ll_back;
    private TextView tv_bmname;
    private TextView tv_state;
    private EightDivideCircle eight_divid_circle;
    private ImageView iv_switch;
    /**
     * Login uid and password read from the "zeiot" preferences; either is null if not saved, and
     * the task then sends the text "null" for it.
     */
    private String id;
    private String pwd;
    private EquipmentBean bean;
    private String bmname;
    private String paraName;
    private float switchVal;
    /**
     * Switch positions in display order; position i goes to area i+1 of the circle, so only the
     * first eight can be shown.
     */
    private List<SwitchBean> switchBeans;
    private int[] pics;
    /**
     * Position in switchBeans whose value equals switchVal, or -1 when none matched; set once in
     * initDate and read by loadFinish.
     */
    private int index;
    private int currentPosition;
    private SharedPreferences sp;
    /**
     * Makes loadFinish label the areas only on its first call, so later calls cannot overwrite the
     * display.
     */
    private boolean hasLoadonce = false;

    /**
     * Intent extra key under which the caller passes the serializable switch list.
     */
    public static final String BEANS = "com.wushiqiu.switch2.beans";
    public static final String BMNAME = "bmname";
    public static final String PARANAME = "paraname";
    public static final String SWITCHVAL = "switchval";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView, so this call has to stay above
        // it.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_switch_8);
        // Views are found first because initDate writes text into them, and the circle listener is
        // registered here before any data is loaded.
        initView();
        initDate();
        initEvent();
    }

    private void initEvent() {
        ll_back.setOnClickListener(this);
    }

    private void initDate() {
        sp = getSharedPreferences("zeiot", Context.MODE_PRIVATE);
        id = sp.getString("id", null);
        pwd = sp.getString("password", null);
        // The device record from the caller supplies the title, department, last output value and
        // the address fields sent with each switch command.
        bean = (EquipmentBean) getIntent().getSerializableExtra(TempControlActivity.TEMP_BEAN);
        bmname = bean.getDepartmentName();
        paraName = bean.getEquipmentName();
        // An empty last value counts as 100; a non-numeric value makes Float.parseFloat throw and
        // stops the activity from starting.
        switchVal = TextUtils.isEmpty(bean.getLastoutval())?100:Float.parseFloat(bean.getLastoutval());
        switchBeans = new ArrayList<>();
        switchBeans.addAll((List<SwitchBean>) getIntent().getSerializableExtra(BEANS));
        // Tells the circle how many areas are in use, taken from the list length.
        eight_divid_circle.updateAreaSize(switchBeans.size());
        String result = "暂无数据";

        // Starts at -1 so loadFinish can tell that no switch matched.
        index = -1;
        for (int i = 0; i < switchBeans.size(); i++) {
            // Empty values are skipped, and the loop does not break, so with duplicates the last
            // match wins: values "0","100","100" and switchVal 100 give index 2 and the third
            // name.
            if (!TextUtils.isEmpty(switchBeans.get(i).getVal()) &&switchVal == Float.parseFloat(switchBeans.get(i).getVal())) {
                result = switchBeans.get(i).getName();
                index = i;
            }
        }
        currentPosition = index;
        tv_title.setText(paraName);
        tv_bmname.setText(bmname);
        tv_state.setText(result);
    }

    /**
     * 找到控件并初始化
     */
    private void initView() {

        tv_title = (TextView) findViewById(R.id.tv_title);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_bmname = (TextView) findViewById(R.id.tv_bmname);
        tv_state = (TextView) findViewById(R.id.tv_state);
        eight_divid_circle = (EightDivideCircle) findViewById(R.id.eight_divid_circle);

        // The callbacks read switchBeans, index, id, pwd and bean, which initDate fills right
        // after this registration.
        eight_divid_circle.setMyItemClickListener(new EightDivideCircle.myItemClickListener() {
            @Override
            public void item1Clicked(int index) {
                // 2 is the same value loadFinish passes for the matched area; for it the state
                // shows that switch's name, otherwise the placeholder text.
                if (index == 2) {
                    tv_state.setText(switchBeans.get(0).getName());
                } else {
                    tv_state.setText("暂无数据");
                }
                // A new task is made per tap, since an AsyncTask can run only once; the command is
                // sent whatever value the view reported.
                ChangeSwitchStateAsyncTask changeSwitchStateAsyncTask = new ChangeSwitchStateAsyncTask();
                // Argument order is fixed by doInBackground: uid, password, switch value, then the
                // device's addr, addn, pl, pltype, csdz, csgnm, sbid and id.
                changeSwitchStateAsyncTask.execute(id, pwd, switchBeans.get(0).getVal(), bean.getAddr(), bean.getAddn(), bean.getPl(), bean.getPltype(), bean.getCsdz(), bean.getCsgnm(), bean.getSbid(), bean.getId());
            }

            @Override
            public void item2Clicked(int index) {
                if (index == 2) {
                    tv_state.setText(switchBeans.get(1).getName());
                } else {
                    tv_state.setText("暂无数据");
                }
                ChangeSwitchStateAsyncTask changeSwitchStateAsyncTask = new ChangeSwitchStateAsyncTask();
                changeSwitchStateAsyncTask.execute(id, pwd, switchBeans.get(1).getVal(), bean.getAddr(), bean.getAddn(), bean.getPl(), bean.getPltype(), bean.getCsdz(), bean.getCsgnm(), bean.getSbid(), bean.getId());
            }

            @Override
            public void item3Clicked(int index) {
                if (index == 2) {
                    tv_state.setText(switchBeans.get(2).getName());
                } else {
                    tv_state.setText("暂无数据");
                }
                ChangeSwitchStateAsyncTask changeSwitchStateAsyncTask = new ChangeSwitchStateAsyncTask();
                changeSwitchStateAsyncTask.execute(id, pwd, switchBeans.get(2).getVal(), bean.getAddr(), bean.getAddn(), bean.getPl(), bean.getPltype(), bean.getCsdz(), bean.getCsgnm(), bean.getSbid(), bean.getId());
            }

            @Override
            public void item4Clicked(int index) {
                if (index == 2) {
                    tv_state.setText(switchBeans.get(3).getName());
                } else {
                    tv_state.setText("暂无数据");
                }
                ChangeSwitchStateAsyncTask changeSwitchStateAsyncTask = new ChangeSwitchStateAsyncTask();
                changeSwitchStateAsyncTask.execute(id, pwd, switchBeans.get(3).getVal(), bean.getAddr(), bean.getAddn(), bean.getPl(), bean.getPltype(), bean.getCsdz(), bean.getCsgnm(), bean.getSbid(), bean.getId());
            }

            @Override
            public void item5Clicked(int index) {
                if (index == 2) {
                    tv_state.setText(switchBeans.get(4).getName());
                } else {
                    tv_state.setText("暂无数据");
                }
                ChangeSwitchStateAsyncTask changeSwitchStateAsyncTask = new ChangeSwitchStateAsyncTask();
                changeSwitchStateAsyncTask.execute(id, pwd, switchBeans.get(4).getVal(), bean.getAddr(), bean.getAddn(), bean.getPl(), bean.getPltype(), bean.getCsdz(), bean.getCsgnm(), bean.getSbid(), bean.getId());
            }

            @Override
            public void item6Clicked(int index) {
                if (index == 2) {
                    tv_state.setText(switchBeans.get(5).getName());
                } else {
                    tv_state.setText("暂无数据");
                }
                ChangeSwitchStateAsyncTask changeSwitchStateAsyncTask = new ChangeSwitchStateAsyncTask();
                changeSwitchStateAsyncTask.execute(id, pwd, switchBeans.get(5).getVal(), bean.getAddr(), bean.getAddn(), bean.getPl(), bean.getPltype(), bean.getCsdz(), bean.getCsgnm(), bean.getSbid(), bean.getId());
            }

            @Override
            public void item7Clicked(int index) {
                if (index == 2) {
                    tv_state.setText(switchBeans.get(6).getName());
                } else {
                    tv_state.setText("暂无数据");
                }
                ChangeSwitchStateAsyncTask changeSwitchStateAsyncTask = new ChangeSwitchStateAsyncTask();
                changeSwitchStateAsyncTask.execute(id, pwd, switchBeans.get(6).getVal(), bean.getAddr(), bean.getAddn(), bean.getPl(), bean.getPltype(), bean.getCsdz(), bean.getCsgnm(), bean.getSbid(), bean.getId());
            }

            @Override
            public void item8Clicked(int index) {
                if (index == 2) {
                    tv_state.setText(switchBeans.get(7).getName());
                } else {
                    tv_state.setText("暂无数据");
                }
                ChangeSwitchStateAsyncTask changeSwitchStateAsyncTask = new ChangeSwitchStateAsyncTask();
                changeSwitchStateAsyncTask.execute(id, pwd, switchBeans.get(7).getVal(), bean.getAddr(), bean.getAddn(), bean.getPl(), bean.getPltype(), bean.getCsdz(), bean.getCsgnm(), bean.getSbid(), bean.getId());
            }

            @Override
            public void loadFinish() {
                // Every used area starts at 1, and the matched position is raised to 2; for
                // example three switches with index 1 give areas 1 to 3 the values 1, 2, 1.
                int[] indexs = {1, 1, 1, 1, 1, 1, 1, 1};
                // no current value matched any switch when index is -1
                if (index >= 0) {
                    indexs[index] = 2;
                }
                // The flag is set before the switch, so a list size outside 1 to 8 also counts as
                // loaded even though no case then updates any area.
                if (!hasLoadonce) {
                    hasLoadonce = true;
                    // The first size areas get a state and a name from the list; each remaining
                    // area up to eight gets 0 and a null name.
                    switch (switchBeans.size()) {
                        case 1:
                            eight_divid_circle.updateArea1(indexs[0], switchBeans.get(0).getName());
                            eight_divid_circle.updateArea2(0, null);
                            eight_divid_circle.updateArea3(0, null);
                            eight_divid_circle.updateArea4(0, null);
                            eight_divid_circle.updateArea5(0, null);
                            eight_divid_circle.updateArea6(0, null);
                            eight_divid_circle.updateArea7(0, null);
                            eight_divid_circle.updateArea8(0, null);
                            break;
                        case 2:
                            eight_divid_circle.updateArea1(indexs[0], switchBeans.get(0).getName());
                            eight_divid_circle.updateArea2(indexs[1], switchBeans.get(1).getName());
                            eight_divid_circle.updateArea3(0, null);
                            eight_divid_circle.updateArea4(0, null);
                            eight_divid_circle.updateArea5(0, null);
                            eight_divid_circle.updateArea6(0, null);
                            eight_divid_circle.updateArea7(0, null);
                            eight_divid_circle.updateArea8(0, null);
                            break;
                        case 3:
                            eight_divid_circle.updateArea1(indexs[0], switchBeans.get(0).getName());
                            eight_divid_circle.updateArea2(indexs[1], switchBeans.get(1).getName());
                            eight_divid_circle.updateArea3(indexs[2], switchBeans.get(2).getName());
                            eight_divid_circle.updateArea4(0, null);
                            eight_divid_circle.updateArea5(0, null);
                            eight_divid_circle.updateArea6(0, null);
                            eight_divid_circle.updateArea7(0, null);
                            eight_divid_circle.updateArea8(0, null);
                            break;
                        case 4:
                            eight_divid_circle.updateArea1(indexs[0], switchBeans.get(0).getName());
                            eight_divid_circle.updateArea2(indexs[1], switchBeans.get(1).getName());
                            eight_divid_circle.updateArea3(indexs[2], switchBeans.get(2).getName());
                            eight_divid_circle.updateArea4(indexs[3], switchBeans.get(3).getName());
                            eight_divid_circle.updateArea5(0, null);
                            eight_divid_circle.updateArea6(0, null);
                            eight_divid_circle.updateArea7(0, null);
                            eight_divid_circle.updateArea8(0, null);
                            break;
                        case 5:
                            eight_divid_circle.updateArea1(indexs[0], switchBeans.get(0).getName());
                            eight_divid_circle.updateArea2(indexs[1], switchBeans.get(1).getName());
                            eight_divid_circle.updateArea3(indexs[2], switchBeans.get(2).getName());
                            eight_divid_circle.updateArea4(indexs[3], switchBeans.get(3).getName());
                            eight_divid_circle.updateArea5(indexs[4], switchBeans.get(4).getName());
                            eight_divid_circle.updateArea6(0, null);
                            eight_divid_circle.updateArea7(0, null);
                            eight_divid_circle.updateArea8(0, null);
                            break;
                        case 6:
                            eight_divid_circle.updateArea1(indexs[0], switchBeans.get(0).getName());
                            eight_divid_circle.updateArea2(indexs[1], switchBeans.get(1).getName());
                            eight_divid_circle.updateArea3(indexs[2], switchBeans.get(2).getName());
                            eight_divid_circle.updateArea4(indexs[3], switchBeans.get(3).getName());
                            eight_divid_circle.updateArea5(indexs[4], switchBeans.get(4).getName());
                            eight_divid_circle.updateArea6(indexs[5], switchBeans.get(5).getName());
                            eight_divid_circle.updateArea7(0, null);
                            eight_divid_circle.updateArea8(0, null);
                            break;
                        case 7:
                            eight_divid_circle.updateArea1(indexs[0], switchBeans.get(0).getName());
                            eight_divid_circle.updateArea2(indexs[1], switchBeans.get(1).getName());
                            eight_divid_circle.updateArea3(indexs[2], switchBeans.get(2).getName());
                            eight_divid_circle.updateArea4(indexs[3], switchBeans.get(3).getName());
                            eight_divid_circle.updateArea5(indexs[4], switchBeans.get(4).getName());
                            eight_divid_circle.updateArea6(indexs[5], switchBeans.get(5).getName());
                            eight_divid_circle.updateArea7(indexs[6], switchBeans.get(6).getName());
                            eight_divid_circle.updateArea8(0, null);
                            break;
                        case 8:
                            eight_divid_circle.updateArea1(indexs[0], switchBeans.get(0).getName());
                            eight_divid_circle.updateArea2(indexs[1], switchBeans.get(1).getName());
                            eight_divid_circle.updateArea3(indexs[2], switchBeans.get(2).getName());
                            eight_divid_circle.updateArea4(indexs[3], switchBeans.get(3).getName());
                            eight_divid_circle.updateArea5(indexs[4], switchBeans.get(4).getName());
                            eight_divid_circle.updateArea6(indexs[5], switchBeans.get(5).getName());
                            eight_divid_circle.updateArea7(indexs[6], switchBeans.get(6).getName());
                            eight_divid_circle.updateArea8(indexs[7], switchBeans.get(7).getName());
                            break;

                    }
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_back: {
                // Builds the same result as onBackPressed, so the caller sees the same flag
                // whichever way the user leaves.
                Intent data = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("com.wushiqiu.activity_back", "yes");
                data.putExtras(bundle);
                // Fragment1.TEMP_RETURN is the result code, and the extra
                // "com.wushiqiu.activity_back" = "yes" goes with it.
                setResult(Fragment1.TEMP_RETURN, data);
                finish();
                break;
            }
        }
    }

    /**
     * Sends one switch value to the server off the UI thread and reports the outcome in a toast on
     * the UI thread.
     */
    class ChangeSwitchStateAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(String... params) {

            Map<String, Object> result = new HashMap<>();
            //连不上或返回码不是200时也算设置失败
            result.put("result", "failed");
            HttpURLConnection conn = null;
            try {
                //参数需编码后再拼接
                for (int i = 0; i < params.length; i++) {
                    // Each argument is URL-encoded in place, so the query and body below already
                    // hold encoded text; a null becomes the string "null" through String.valueOf.
                    params[i] = URLEncoder.encode(String.valueOf(params[i]), "UTF-8");
                }
                // uid, pwd and val go in the query string, while the device fields go in the POST
                // body.
                String urlPath = App.URL + "/api/YY15/SEND?uid=" + params[0] + "&pwd=" + params[1] + "&val=" + params[2];
                URL url = new URL(urlPath);
                // The body begins with "&" and holds indexes 3 to 10 in the same order the click
                // handlers passed them.
                String datePare = "&addr=" + params[3] + "&addn=" + params[4] + "&pl=" + params[5] + "&pltype=" + params[6] + "&csdz=" + params[7] + "&csgnm=" + params[8] + "&sbid=" + params[9] + "&id=" + params[10];
                // The text is already percent-encoded ASCII, so the platform default charset
                // yields the same bytes.
                byte[] data = datePare.getBytes();
                conn = (HttpURLConnection) url.openConnection();
                // Connect wait is 10000 ms; a timeout raises IOException, which is caught below
                // and leaves the result "failed".
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                OutputStream outputStream = conn.getOutputStream();
                outputStream.write(data);
                outputStream.flush();
                outputStream.close();

                // Any status other than 200 skips the body and keeps the default "failed".
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = conn.getInputStream();
                    byte[] bytes = getBytesByInputStream(inputStream);
                    String s = new String(bytes, "UTF-8");
                    // Backslashes are removed first, then the first and last characters are
                    // dropped: a body of "ok" in quotes becomes ok.
                    s = s.replace("\\", "");
                    // A body shorter than two characters becomes empty, which counts as failure.
                    s = s.length() < 2 ? "" : s.substring(1, s.length() - 1);
                    if (TextUtils.isEmpty(s)) {
                        result.put("result", "failed");
                        return result;
                    }
                    // Success is judged only by whether the text contains "成功"; any other reply
                    // counts as failure.
                    if (s.contains("成功")) {
                        result.put("result", "success");
                    } else {
                        result.put("result", "failed");
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on success, on failure and on an early return, so the connection is always
                // released.
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> stringObjectMap) {
            // The empty check is a guard; with the values doInBackground sets, one of the two
            // toasts is always shown.
            if (!TextUtils.isEmpty((String) stringObjectMap.get("result"))) {
                if (((String) stringObjectMap.get("result")).equals("failed")) {
                    Toast.makeText(Switch8Activity.this, "设置失败", Toast.LENGTH_SHORT).show();
                } else if (((String) stringObjectMap.get("result")).equals("success")) {
                    Toast.makeText(Switch8Activity.this, "设置成功", Toast.LENGTH_SHORT).show();
                }
            }
            super.onPostExecute(stringObjectMap);
        }
    }

    /**
     * Reads a whole stream into memory and returns its bytes; an empty stream gives an empty
     * array.
     */
    private byte[] getBytesByInputStream(InputStream inputStream) throws IOException {
        BufferedInputStream bis = new BufferedInputStream(inputStream);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int len = -1;
        byte[] buffer = new byte[1024];
        try {
            // read returns -1 at end of stream, which ends the loop; each chunk is at most 1024
            // bytes.
            while ((len = bis.read(buffer)) > 0) {
                baos.write(buffer, 0, len);
            }
            baos.flush();
            return baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            // The read error is logged and rethrown, so doInBackground catches it as an
            // IOException and reports failure.
            throw e;
        } finally {
            // Both closes run even when reading fails, and each close error is only logged so it
            // does not hide the first one; closing bis also closes the connection's input stream.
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
    }

    @Override
    public void onBackPressed() {
        // Sets the same result as the back row in onClick, so the Back key also returns
        // TEMP_RETURN with the "yes" flag.
        Intent data = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("com.wushiqiu.activity_back", "yes");
        data.putExtras(bundle);
        setResult(Fragment1.TEMP_RETURN, data);
        finish();
        super.onBackPressed();
    }
}
