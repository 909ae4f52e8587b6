/*
 * Shows and changes a two-option switch for one equipment item whose details arrive as intent
 * extras: an EquipmentBean under TempControlActivity.TEMP_BEAN and a SwitchBean list under BEANS.
 * onCreate must run initView before initDate, because initDate writes into the views found there.
 * initDate matches the bean's last output value against each option's value to choose the
 * highlighted option and the status text. A tap on the up or down label updates the screen at once
 * and starts ChangeSwitchStateAsyncTask, which posts the chosen value with the stored login and
 * the bean's fields, then shows a toast with the outcome. Leaving the screen returns
 * Fragment1.TEMP_RETURN with "activity_back" set to "yes".
 */
package com.example.wushiqiu.zeiotapplication.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wushiqiu.zeiotapplication.App;
import com.example.wushiqiu.zeiotapplication.R;
import com.example.wushiqiu.zeiotapplication.bean.EquipmentBean;
import com.example.wushiqiu.zeiotapplication.bean.SwitchBean;
import com.example.wushiqiu.zeiotapplication.fragment.Fragment1;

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

public class Switch2Activity extends Activity implements View.OnClickListener {
    public static final String BMNAME = "bmname";
    public static final String PARANAME = "paraname";
    public static final String SWITCHVAL = "switchval";
    /**
     * Intent key for the serialized SwitchBean list; code below reads indexes 0 and 1, so the list
     * needs at least two entries, with index 0 as the top (open icon) option and index 1 as the
     * bottom (close icon) option.
     */
    public static final String BEANS = "com.wushiqiu.switch2.beans";

    private LinearLayout ll_back;
    private TextView tv_title;

    private TextView tv_bmname;//部门名称
    private TextView tv_state;//开关状态
    private TextView tv_name_top,tv_name_bottom;
    private ImageView iv_switch;

    private int[] pics;

    /**
     * Login values read from the "zeiot" preferences in initDate and sent as the first two task
     * parameters (uid and pwd).
     */
    private String id;
    private String pwd;

    /** 设备详情 */
    private EquipmentBean bean;
    /** 部门名称 */
    private String bmname;
    /** 设备名称 */
    private String paraName;
    /** 当前开关状态数值 */
    private float switchVal;
    private List<SwitchBean> switchBeans;

    private LinearLayout ll_cover;
    private TextView tv_up;
    private TextView tv_down;

    /**
     * Index into switchBeans of the option now shown as selected; -1 when no option's value
     * matched the last output value.
     */
    private int currentPosition;

    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_switch_2);
        initView();
        initDate();
        initEvent();
    }

    private void initEvent() {
        ll_back.setOnClickListener(this);
        tv_down.setOnClickListener(this);
        tv_up.setOnClickListener(this);
    }

    private void initDate() {

        pics = new int[]{R.mipmap.icon_open,R.mipmap.icon_close};

        sp = getSharedPreferences("zeiot",MODE_PRIVATE);
        id = sp.getString("id",null);
        pwd = sp.getString("password",null);

        bean = (EquipmentBean) getIntent().getSerializableExtra(TempControlActivity.TEMP_BEAN);
        bmname = bean.getDepartmentName();
        paraName = bean.getEquipmentName();
        // An empty last output value is treated as 100, so "" gives 100.0f and "0" gives 0.0f.
        switchVal = TextUtils.isEmpty(bean.getLastoutval()) ? 100 : Float.parseFloat(bean.getLastoutval());
        switchBeans = new ArrayList<>();
        switchBeans.addAll((List<SwitchBean>)getIntent().getSerializableExtra(BEANS));
        String paraVal = "暂无数据";
        int index = -1;

        // Options are compared as floats, so "1" and "1.0" both match 1.0f; options with an empty
        // value are skipped, and if several match, the last one wins. Example: values "100","0"
        // and switchVal 0 give index 1 and that option's name.
        for(int i=0;i<switchBeans.size();i++) {
            if (!TextUtils.isEmpty(switchBeans.get(i).getVal()) && switchVal == Float.parseFloat(switchBeans.get(i).getVal())) {
                paraVal = switchBeans.get(i).getName();
                index = i;
            }
        }
            currentPosition = index;

        // Reads indexes 0 and 1 without a size check, so a list shorter than two throws here.
        tv_name_top.setText(switchBeans.get(0).getName());
        tv_name_bottom.setText(switchBeans.get(1).getName());

        // Only index 1 shows the close icon with the bottom name highlighted; index 0 and the
        // unmatched case -1 both show the open icon with the top name highlighted.
        if(index == 1){
            iv_switch.setImageResource(R.mipmap.icon_close);
            tv_name_bottom.setTextColor(getResources().getColor(R.color.color_white));
            tv_name_top.setTextColor(getResources().getColor(R.color.color_gray_text));
        }else{
            iv_switch.setImageResource(R.mipmap.icon_open);
            tv_name_bottom.setTextColor(getResources().getColor(R.color.color_gray_text));
            tv_name_top.setTextColor(getResources().getColor(R.color.color_white));
        }

        tv_title.setText(paraName);
        tv_bmname.setText(bmname);
        tv_state.setText(paraVal);

        //获取开关的宽高给遮罩设置宽高
        ViewTreeObserver vto = iv_switch.getViewTreeObserver();
        // Runs once after the switch image has been laid out, since it unregisters itself first;
        // it takes the image's RelativeLayout params, sets them to the measured width and height,
        // and applies them to the cover so it sits exactly over the image.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                iv_switch.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_switch.getLayoutParams();
                lp.height = iv_switch.getHeight();
                lp.width = iv_switch.getWidth();
                ll_cover.setLayoutParams(lp);
            }
        });
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.tv_title);

        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_bmname = (TextView) findViewById(R.id.tv_bmname);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_name_top = (TextView) findViewById(R.id.tv_name_top);
        tv_name_bottom = (TextView) findViewById(R.id.tv_name_bottom);
        iv_switch = (ImageView) findViewById(R.id.iv_switch);
        ll_cover = (LinearLayout) findViewById(R.id.ll_cover);
        tv_up = (TextView) findViewById(R.id.tv_up);
        tv_down = (TextView) findViewById(R.id.tv_down);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Returns to the caller with "activity_back" = "yes", the same result onBackPressed
            // sets.
            case R.id.ll_back:
                Intent intent  = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("com.wushiqiu.activity_back", "yes");
                intent.putExtras(bundle);
                this.setResult(Fragment1.TEMP_RETURN,intent);
                finish();
                break;
            case R.id.iv_switch:
                                                    //    用户名  密码    设置参数     地址    传输名称名  频率       时钟频率   采集地址       采集数       设备id      参数id
                if (currentPosition == 0) {
                    currentPosition = 1;
                    iv_switch.setImageResource(R.mipmap.icon_close);
                    tv_name_bottom.setTextColor(getResources().getColor(R.color.color_white));
                    tv_name_top.setTextColor(getResources().getColor(R.color.color_gray_text));
                    tv_state.setText(switchBeans.get(1).getName());

                    ChangeSwitchStateAsyncTask asyncTask = new ChangeSwitchStateAsyncTask();
                    // Argument order must match the indexes doInBackground reads: 0 uid, 1 pwd, 2
                    // val, 3 addr, 4 addn, 5 pl, 6 pltype, 7 csdz, 8 csgnm, 9 sbid, 10 id.
                    asyncTask.execute(id, pwd, switchBeans.get(1).getVal(), bean.getAddr(), bean.getAddn(), bean.getPl(), bean.getPltype(), bean.getCsdz(), bean.getCsgnm(), bean.getSbid(),bean.getId());

                } else if (currentPosition == 1) {
                    currentPosition = 0;
                    iv_switch.setImageResource(R.mipmap.icon_open);
                    tv_name_bottom.setTextColor(getResources().getColor(R.color.color_gray_text));
                    tv_name_top.setTextColor(getResources().getColor(R.color.color_white));
                    tv_state.setText(switchBeans.get(0).getName());
                    ChangeSwitchStateAsyncTask asyncTask = new ChangeSwitchStateAsyncTask();
                    asyncTask.execute(id, pwd, switchBeans.get(0).getVal(), bean.getAddr(), bean.getAddn(), bean.getPl(), bean.getPltype(), bean.getCsdz(), bean.getCsgnm(), bean.getSbid(),bean.getId());

                }
                break;
            case R.id.tv_up:
                // Selects option 0 in the display and sends its value; unlike the image branch,
                // currentPosition is left as it was.
                iv_switch.setImageResource(R.mipmap.icon_open);
                tv_name_bottom.setTextColor(getResources().getColor(R.color.color_gray_text));
                tv_name_top.setTextColor(getResources().getColor(R.color.color_white));
                tv_state.setText(switchBeans.get(0).getName());
                ChangeSwitchStateAsyncTask asyncTask = new ChangeSwitchStateAsyncTask();
                asyncTask.execute(id, pwd, switchBeans.get(0).getVal(), bean.getAddr(), bean.getAddn(), bean.getPl(), bean.getPltype(), bean.getCsdz(), bean.getCsgnm(), bean.getSbid(),bean.getId());

                break;
            case R.id.tv_down:
                // Mirror of tv_up for option 1: close icon, bottom name highlighted, option 1's
                // value sent.
                iv_switch.setImageResource(R.mipmap.icon_close);
                tv_name_bottom.setTextColor(getResources().getColor(R.color.color_white));
                tv_name_top.setTextColor(getResources().getColor(R.color.color_gray_text));
                tv_state.setText(switchBeans.get(1).getName());
                ChangeSwitchStateAsyncTask asyncTask1 = new ChangeSwitchStateAsyncTask();
                asyncTask1.execute(id, pwd, switchBeans.get(1).getVal(), bean.getAddr(), bean.getAddn(), bean.getPl(), bean.getPltype(), bean.getCsdz(), bean.getCsgnm(), bean.getSbid(),bean.getId());

                break;

        }
    }

    /*修改开关状态异步任务*/
    class ChangeSwitchStateAsyncTask extends AsyncTask<String,Integer,Map<String,Object>>{
        @Override
        protected Map<String, Object> doInBackground(String... params) {
                                 //    用户名  密码    设置参数     地址    传输名称名  频率       时钟频率   采集地址       采集数       设备id      参数id

            Map<String,Object> result = new HashMap<>();
            //连不上或返回码不是200时也算设置失败
            result.put("result","failed");
            HttpURLConnection connection = null;
            try {
                //参数需编码后再拼接
                for (int i = 0; i < params.length; i++) {
                    params[i] = URLEncoder.encode(String.valueOf(params[i]), "UTF-8");
                }
                // uid, pwd and val go in the query string; the remaining eight fields form the
                // form-style POST body built next.
                URL url = new URL(App.URL+"/api/YY15/SEND?uid="+params[0]+"&pwd="+params[1]+"&val="+params[2]);
                String datePare = "&addr="+ params[3] +"&addn="+ params[4] + "&pl="+ params[5] + "&pltype="+ params[6] + "&csdz="+ params[7] + "&csgnm="+ params[8] + "&sbid=" +  params[9] + "&id=" + params[10];
                byte[] data = datePare.getBytes();

                connection = (HttpURLConnection)url.openConnection();
                connection.setConnectTimeout(10*1000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                OutputStream outStream = connection.getOutputStream();
                outStream.write(data);
                outStream.flush();
                outStream.close();

                int responseCode=connection.getResponseCode();
                if(responseCode == HttpURLConnection.HTTP_OK){
                    InputStream is = connection.getInputStream();
                    byte[] bs = getBytesByInputStream(is);

                    String result1 = new String(bs,"UTF-8");
                    String backlogJsonStrTmp = result1.replace("\\","");
                    // Removes all backslashes, then drops the first and last character, which
                    // strips a surrounding pair of quotes; e.g. a body of "设置成功" with quotes
                    // becomes 设置成功, and a body shorter than two characters becomes empty and
                    // counts as failed.
                    result1 = backlogJsonStrTmp.length() < 2 ? "" : backlogJsonStrTmp.substring(1,backlogJsonStrTmp.length()-1);

                    if(TextUtils.isEmpty(result1)){//设置失败
                        result.put("result","failed");
                        return result;
                    }

                    // Success is decided only by whether the text contains 成功; any other non-empty
                    // reply is a failure.
                    if(result1.contains("成功")){//设置成功
                        result.put("result","success");
                    }else{//设置失败
                        result.put("result","failed");
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                if(connection!=null){
                    connection.disconnect();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> stringObjectMap) {
            // Runs on the UI thread; a missing or empty "result" shows no toast.
            if(!TextUtils.isEmpty((String)stringObjectMap.get("result"))){
                if(((String)stringObjectMap.get("result")).equals("failed")){//设置失败
                    Toast.makeText(Switch2Activity.this,"设置失败",Toast.LENGTH_SHORT).show();
                }else if(((String)stringObjectMap.get("result")).equals("success")){//设置成功
                    Toast.makeText(Switch2Activity.this,"设置成功",Toast.LENGTH_SHORT).show();
                }
            }
            super.onPostExecute(stringObjectMap);
        }
    }

    /**
     * Reads the stream in 1024-byte chunks into memory until read returns -1, then closes both
     * streams whether or not reading failed; a read error is logged and rethrown to the caller.
     */
    private byte[] getBytesByInputStream(InputStream is) throws IOException {
        byte[] bytes=null;
        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte[] buffer = new byte[1024];

        try {
            int length = 0;
            while((length = bis.read(buffer)) > 0) {
                baos.write(buffer, 0, length);
            }
            baos.flush();

            bytes = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }finally {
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

    @Override
    public void onBackPressed() {
        Intent intent  = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("com.wushiqiu.activity_back", "yes");
        intent.putExtras(bundle);
        this.setResult(Fragment1.TEMP_RETURN,intent);
        super.onBackPressed();
    }
}
