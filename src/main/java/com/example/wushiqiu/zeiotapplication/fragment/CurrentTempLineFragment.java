/*
 * Shows one device's current reading, a one-hour line chart of its recent values, its warning
 * limits and a count of unconfirmed warnings, and lets the user edit the limits. onCreateView
 * binds the views, fills the header from the fragment arguments and starts EquipParamAsyncTask.
 * That task's onPostExecute draws the chart through initLineData and initLineChart and then starts
 * WarnAsyncTask, so the warning request only begins after the parameter request finishes. The
 * three AsyncTask classes send POST requests to App.getInstance().URL and strip each reply down to
 * JSON text. They write the fragment's fields (mParams, mTimes, mWarns, warnCount) on a background
 * thread, and the UI thread reads them in onPostExecute or onClick. Changing the limits goes
 * through a dialog whose confirm button starts TempLevelChangeAsyncTask, and tapping the warning
 * icon hands mWarns to the host through the jumpToWarnRecord callback.
 */
package com.example.wushiqiu.zeiotapplication.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wushiqiu.zeiotapplication.App;
import com.example.wushiqiu.zeiotapplication.R;
import com.example.wushiqiu.zeiotapplication.activity.TempControlActivity;
import com.example.wushiqiu.zeiotapplication.bean.ParameterBean;
import com.example.wushiqiu.zeiotapplication.bean.WarnBean;
import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter;
import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;
import com.example.wushiqiu.zeiotapplication.util.DataUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the two edit icons; the warning icon only does something once
 * the host has called setJumpToWarnRecord.
 */
public class CurrentTempLineFragment extends Fragment implements View.OnClickListener {

    /**
     * Equipment id from the arguments; it is sent as id in the parameter request, as csid in the
     * warning request and as id when changing limits.
     */
    private String paramaterId;
    /**
     * Header values are read from the arguments in initData. tempAbove and tempBelow are
     * overwritten by the dialog's text on each confirm tap, before validation, and are read again
     * when a change succeeds.
     */
    private String depName,val,time,tempAbove,tempBelow,xmid;

    /* 寄存数据 */
    private List<ParameterBean> mParams;
    /**
     * Rows from the last warning reply, handed unchanged to the jump callback.
     */
    private List<WarnBean> mWarns;

    /* UI组件 */
    private TextView tv_temp,tv_temp_time,tv_dep, tv_warn_count,tv_warn_limit;
    private ImageView iv_edit_limit,iv_edit_warn;
    private EditText et_above,et_below;
    private Button btn_cancle,btn_confirm;
    private LineChartView mLineChartView;

    /* 点、线、坐标、折线 */
    private List<AxisValue> mAxisValues;
    private List<PointValue> mPointValues;
    /**
     * Maps each row's parsed update time in milliseconds to its value string. initLineData looks
     * values up by time, so two rows with the same time both take the value of the later row.
     */
    private Map<Long,String> mTimes;

    private Axis axisX;
    private Axis axisY;
    private LineChartData lineChartData;
    private LineChartView linechartview;
    /**
     * Number of one-minute slots on the X axis, set to 60 in initData; because it is static, every
     * instance of the fragment shares it.
     */
    private static int pointCount_X;


    /**
     * Parallel arrays filled by initLineData: lData holds the slot times in milliseconds, oldest
     * first, and sData holds their HH:mm:ss labels.
     */
    private Long [] lData;
    private String [] sData;
    private int lineColor = Color.parseColor("#e50a5f");//红色   蓝色"#2bb0e8"

    /**
     * Chart曲线图的颜色设置
     * 蓝色 :#2bb0e8
     * 红色  #e50a5f
     */
    private List<Line> linesList;

    private SharedPreferences sp;
    private String uid, pwd;
    /**
     * Written by the warning and limit tasks on their background threads and read on the UI
     * thread; onClick only forwards warnings when it is above zero.
     */
    private int warnCount;
    private View currentView;
    private List<PointValue> points;
    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;
    private LinearLayout myDialog;

    /**
     * Set by the host through setJumpToWarnRecord; it stays null until then, and while it is null
     * tapping the warning icon does nothing.
     */
    private jumpToWarnRecord mListener;

    /**
     * Callback the host implements to receive the warning list loaded here.
     */
    public interface jumpToWarnRecord{
        void jump(List<WarnBean> list);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        currentView = inflater.inflate(R.layout.fragment_templine_c,null);

        // initView must run before initData, which writes into the views it finds, and before
        // initEvent, which attaches listeners to them. sendRequest comes last because its callback
        // draws into linechartview.
        initView();
        initData();
        initEvent();
        sendRequest();

        return currentView;
    }

    /**
     * Creates a new builder and inflates a fresh content view on every call, so text typed into an
     * earlier dialog is not carried over; showAlertDialog depends on the fields set here.
     */
    private void initAlertDialog() {
        dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setIcon(null);
        myDialog = (LinearLayout)getActivity().getLayoutInflater().inflate(R.layout.dialog_temp_warn_level,null);
        et_above = (EditText) myDialog.findViewById(R.id.et_above);
        et_below = (EditText) myDialog.findViewById(R.id.et_below);
        btn_cancle = (Button) myDialog.findViewById(R.id.btn_cancle);
        btn_confirm = (Button) myDialog.findViewById(R.id.btn_confirm);

    }

    /**
     * Starts only the parameter request; the warning request is chained from its onPostExecute.
     */
    public void sendRequest() {
        EquipParamAsyncTask asyncTask = new EquipParamAsyncTask();
        asyncTask.execute(paramaterId);//先获取参数值，再去获取报警信息
    }

    private void initEvent() {
        iv_edit_warn.setOnClickListener(this);
        iv_edit_limit.setOnClickListener(this);

    }

    private void initData() {
        // Holds the stored login id and password, which are read under the keys id and password
        // when a limit change is confirmed.
        sp = getActivity().getSharedPreferences("zeiot", Context.MODE_PRIVATE);
        paramaterId =  this.getArguments().getString(TempControlActivity.EQUIPMENT_ID);
        depName = this.getArguments().getString(TempControlActivity.EQUIPMENT_NAME);
        tempAbove = this.getArguments().getString(TempControlActivity.TEMP_ABOVE);
        tempBelow = this.getArguments().getString(TempControlActivity.TEMP_BELOW);
        xmid = this.getArguments().getString(TempControlActivity.XMID);
        val = this.getArguments().getString(TempControlActivity.VAL);
        time = this.getArguments().getString(TempControlActivity.TIME);

        // Shown as lower~upper: an upper limit of 8 and a lower limit of 2 appear as 2~8.
        tv_warn_limit.setText(tempBelow + "~" + tempAbove);
        // Set before the request starts, because initLineData sizes its arrays from this value.
        pointCount_X = 60;
        tv_temp.setText(val);//设置实时温湿度值
        tv_dep.setText(depName);
        // Keeps only the text after the first space, so a value shaped like yyyy-MM-dd HH:mm:ss
        // shows as HH:mm:ss; an empty or null time shows 00:00:00.
        tv_temp_time.setText(TextUtils.isEmpty(time) ? "00:00:00" : time.split(" ")[1]);//获取日期字符串中的时间部分
    }

    /**
     * Turns each entry of sData into an axis value at x equal to its index, so label i lines up
     * with slot i of lData; sData must already be filled.
     */
    public void getAxisXLabels(){
        mAxisValues = new ArrayList<>();
        for (int i = 0; i < sData.length; i++) {
            mAxisValues.add(new AxisValue(i).setLabel(sData[i]));
        }
    }
    /* 初始化线的数据 */
    private void initLineData() {
        points = new ArrayList<PointValue>();
        mAxisValues = new ArrayList<>();

        // The first row's update time anchors the chart as the newest slot, and every other time
        // is placed relative to it. mParams has at least one row here because the task reports
        // failed for an empty table.
        Long currentTime = DataUtil.dateTransStrToLong(mParams.get(0).getUpdateTime());
        /* 刷新X轴的数据 */
        lData = new Long[pointCount_X];
        sData = new String[pointCount_X];

        for (int i = 0; i < lData.length;i++){
            // Fills the slots from the end backwards, one minute apart. With 60 slots, i=0 sets
            // lData[59] to currentTime, and i=59 sets lData[0] to currentTime minus 3,540,000 ms,
            // which is 59 minutes earlier.
            lData[lData.length - i - 1] = (currentTime - 60*1000*i);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int i = 0; i < sData.length; i++) {
            Date date = new Date(lData[i]);
            // Splitting the formatted date on its space keeps the HH:mm:ss part as the label.
            String [] result = sdf.format(date).split(" ");
            sData[i] = result[1];
        }
        getAxisXLabels();
        mPointValues = new CopyOnWriteArrayList<PointValue>();

        /* 刷新图表数据 */
        for (int i = 0; i < mParams.size(); i++) {

            Long updateTime = DataUtil.dateTransStrToLong(mParams.get(i).getUpdateTime());
            // Point positions are counted in whole minutes from one hour before currentTime.
            Long firstTime = currentTime - 60*60*1000;
            // Integer division drops partial minutes. A reading 5 minutes 30 seconds before
            // currentTime is 54.5 minutes after firstTime and lands at x=54, while the reading at
            // currentTime itself lands at x=60.
            int location = (int) ((updateTime - firstTime) / 1000 / 60);
            // The value comes from mTimes under the same parsed time, not from the bean, and it
            // must parse as a float.
            String val = mTimes.get(updateTime);
            mPointValues.add(new PointValue(location,Float.parseFloat(val)));
        }

       // The line, axes and viewport are rebuilt from scratch each time data arrives.
       initLineChart();
    }

    private void initView() {
        tv_temp = (TextView) currentView.findViewById(R.id.tv_temp);
        tv_temp_time = (TextView) currentView.findViewById(R.id.tv_temp_time);
        iv_edit_limit = (ImageView) currentView.findViewById(R.id.iv_edit_limit);
        tv_dep = (TextView) currentView.findViewById(R.id.tv_dep);
        tv_warn_count = (TextView) currentView.findViewById(R.id.tv_warn_count);
        iv_edit_warn = (ImageView) currentView.findViewById(R.id.iv_edit_warn);
        linechartview = (LineChartView) currentView.findViewById(R.id.linechartview_c);
        tv_warn_limit = (TextView) currentView.findViewById(R.id.tv_warn_limit);
    }

    @Override
    public void onClick(View view) {
        // Only the two icons registered in initEvent reach this switch.
        switch (view.getId()) {
            case R.id.iv_edit_limit:
                // The dialog content is rebuilt before showing, because showAlertDialog attaches
                // listeners to the buttons that initAlertDialog creates.
                initAlertDialog();
                showAlertDialog();
                break;
            case R.id.iv_edit_warn:
                // Nothing happens until a warning reply has set a positive count, or while no host
                // callback is set.
                if (mListener != null && warnCount > 0){
                    mListener.jump(mWarns);

                }
                break;
        }
    }

    /**
     * Calling this again replaces the previously registered callback.
     */
    public void setJumpToWarnRecord(jumpToWarnRecord listener){
        mListener = listener;
    }
    private void initLineChart() {

        // One line over mPointValues, drawn as a smooth curve without dots; a value label with one
        // decimal digit appears only for a selected point.
        Line line = new Line(mPointValues).setColor(lineColor);

        linesList = new CopyOnWriteArrayList<>();
        line.setColor(lineColor);  //设置折线的颜色

        line.setShape(ValueShape.CIRCLE); //该点的样式
        line.setCubic(true); //曲线是否平滑 即贝塞尔曲线或者折线
        line.setHasLabelsOnlyForSelected(true); //设置Value是否有标签等
        line.setHasLines(true); //是否用线显示 如果为false 则没有曲线只有点显示
        line.setHasPoints(false); //是否显示圆点
        line.setFormatter(new SimpleLineChartValueFormatter(1));
        line.setFilled(false); //设置有点区域是否被填充

        // The Y axis gets a name and grid lines only; its range comes from the viewport set below.
        axisY= new Axis();
        axisY.setName("温度");//设置Y轴名称
        axisY.setTextSize(10);
        axisY.setHasLines(true); //是否显示Y轴

        axisX = new Axis();
        axisX.setHasTiltedLabels(false); //设置X轴的值是否倾斜
        axisX.setLineColor(Color.GRAY); //X轴的颜色
        axisX.setName("时间"); //X轴的标题
        axisX.setTextSize(10); //设置字体尺寸
        axisX.setMaxLabelChars(6); //设置最多只能显示字符数
        // One X label per minute slot, taken from getAxisXLabels.
        axisX.setValues(mAxisValues); //设置值
        axisX.setHasLines(true); //是否设置X轴

        linesList.add(line);  //其实有多个数据线，本次只有一根
        lineChartData = new LineChartData(linesList);

        lineChartData.setAxisYLeft(axisY); //将该图表的Y轴添加到折线数据中

        lineChartData.setAxisXBottom(axisX); //将该图表的X轴添加到折线数据中

        linechartview.setLineChartData(lineChartData); //将折线数据添加到图表中

        linechartview.setInteractive(true); //是否允许手势打开

        linechartview.setZoomType(ZoomType.HORIZONTAL); //手势打开只开X轴的缩放和移动

        linechartview.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL); //设置折线容器允许移动

        linechartview.setVisibility(View.VISIBLE); //将图表显示出来

        //设置X轴上显示的值的区域

        Viewport viewport = initViewPort(0, pointCount_X);
        // Using the same viewport as maximum and current starts the view on the full range 0 to
        // 60, and horizontal zoom and scroll stay inside it.
        linechartview.setMaximumViewport(viewport); //设置最大视口
        linechartview.setCurrentViewport(viewport); //设置当前视口

    }


    /**
     *
     * @param left 横坐标左边初始值
     * @param right 横坐标右边初始值
     * @return 视口
     */
    private Viewport initViewPort(float left, float right){
        // The Y range is fixed at -50 to 40, whatever values the data holds.
        Viewport port = new Viewport();
        port.top = 40; //Y轴上限 固定值后可在其添加温湿度警报线
        port.bottom = -50; //Y轴下限 固定值后可在其添加温湿度警报线
        port.left = left; //X轴左边初始值
        port.right = right; //X轴右边初始值
        return port;
    }


    /**
     * 取得InputStream中的数据转成byte[]
     * @param is InputStream
     * @return byte[]
     */
    private byte[] getBytesByInputStream(InputStream is) throws IOException {
        // Returns the whole stream as one byte array; it is only called with a connection's input
        // stream after a 200 response.
        byte[] bytes = null;
        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            int length = 0;
            // Reading stops when read returns zero or less. An IOException goes on to the caller's
            // catch.
            while ((length = bis.read(buffer)) > 0) {
                baos.write(buffer, 0, length);
            }
            baos.flush();

            bytes = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Both streams are closed in finally whether or not reading succeeded. A failure to
            // close is only printed, while a read failure has already been rethrown.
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
     * 自定义AlertDialog
     */
    private void showAlertDialog() {
        // Uses the builder and content view from the initAlertDialog call just before it.
        dialogBuilder.setView(myDialog);
        dialogBuilder.setCancelable(true);
        dialog = dialogBuilder.create();
        dialog.show();

        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Login id and password are read at tap time. A missing entry is null, and the
                // task's String.valueOf turns it into the text null before encoding.
                uid = sp.getString("id", null);
                pwd = sp.getString("password",null);
                tempAbove = et_above.getText().toString().trim();
                tempBelow = et_below.getText().toString().trim();
                if (!TextUtils.isEmpty(tempAbove) && !TextUtils.isEmpty(tempBelow)){
                    try {
                        // Only a strictly higher upper limit starts the request and closes the
                        // dialog; an equal or lower upper limit keeps the dialog open and shows a
                        // message.
                        if (Float.parseFloat(tempAbove) > Float.parseFloat(tempBelow)){
                            TempLevelChangeAsyncTask asyncTask = new TempLevelChangeAsyncTask();
                            asyncTask.execute(uid,pwd,paramaterId,tempAbove,tempBelow);
                            dialog.dismiss();
                        }else if (Float.parseFloat(tempAbove) <= Float.parseFloat(tempBelow)){
                            Toast.makeText(getActivity(),"上限超下限，请修正后再次请求",Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(getActivity(),"数据格式有问题，请求失败",Toast.LENGTH_SHORT).show();
                        }
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(),"数据格式有问题，请求失败",Toast.LENGTH_SHORT).show();
                    }



                }else{
                    // Either field empty, or holding only spaces that the trim removed, blocks the
                    // request.
                    Toast.makeText(getActivity(),"数值不能为空",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * 设备温湿度预警上限和下限修改
     */

    class TempLevelChangeAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {

        /**
         * Expects five strings in the order uid, pwd, equipment id, upper limit, lower limit,
         * matching the form fields built below.
         */
        @Override
        protected Map<String, Object> doInBackground(String... strings) {
            String path = "";
            HttpURLConnection conn = null;
            Map<String, Object> result = new HashMap<String, Object>();

            try {
                path = App.getInstance().URL + "/api/YY15/CSUPD";
                URL url = new URL(path);
                //参数需编码后再拼接
                for (int i = 0; i < strings.length; i++) {
                    // Each argument is URL-encoded in place in the varargs array, so the body
                    // below is ASCII text that getBytes keeps unchanged.
                    strings[i] = URLEncoder.encode(String.valueOf(strings[i]), "UTF-8");
                }

                String datePare = "uid=" + strings[0] + "&pwd=" + strings[1] + "&id=" + strings[2] + "&sxTemp=" + strings[3] + "&xxTemp=" + strings[4];//参数设备id
                byte[] data = datePare.getBytes();
                conn = (HttpURLConnection) url.openConnection();
                //设置该请求的超时时间
                conn.setConnectTimeout(10000);
                //设置该连接的请求方式
                conn.setRequestMethod("POST");
                //设置输入和输出都允许
                conn.setDoOutput(true);
                conn.setDoInput(true);
                OutputStream outputStream = conn.getOutputStream(); //缓冲区
                outputStream.write(data);
                outputStream.flush();
                outputStream.close();
                //从网络获取返回数据
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { //返回码是200表示连接成功
                    InputStream inputStream = conn.getInputStream(); //得到当前连接的数据
                    byte[] getBytes = getBytesByInputStream(inputStream);
                    String backlogJsonStr = new String(getBytes, "UTF-8");
                    // The reply arrives as a quoted, escaped string. Removing every backslash and
                    // then the first and last characters leaves the text inside the quotes, so
                    // "操作成功" becomes 操作成功.
                    String backlogJsonStrTmp = backlogJsonStr.replace("\\", "");
                    backlogJsonStr = backlogJsonStrTmp.substring(1, backlogJsonStrTmp.length() - 1);

                    // An empty inner text counts as success and also resets warnCount to zero.
                    if (TextUtils.isEmpty(backlogJsonStr)) {

                        result.put("result", "success");
                        warnCount = 0;
                    } else if(backlogJsonStr.equals("操作成功")){

                        result.put("result", "success");
                    }else{
                        // Any other text counts as a failed change.
                        result.put("result", "failed");
                    }
                }

            } catch (MalformedURLException e) {
                // Connection and read errors are only printed; the map stays empty and the UI
                // shows nothing.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            // The map is returned even when empty, so onPostExecute never receives null.
            return result;
        }

        //UI线程
        @Override
        protected void onPostExecute(Map<String, Object> stringObjectMap) {
            // the screen was left while the request ran
            if (getActivity() == null) {
                return;
            }
            // A map without a result, after a network error or a non-200 reply, skips both toasts
            // because TextUtils.isEmpty treats the missing value as empty.
            if (!TextUtils.isEmpty((String) stringObjectMap.get("result"))) {
                if (((String) stringObjectMap.get("result")).equals("failed")) {
                    Toast.makeText(getActivity(), "修改失败", Toast.LENGTH_SHORT).show();
                } else if (((String) stringObjectMap.get("result")).equals("success")) {
                    Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
                    // The label uses the fields set from the dialog, which hold the values that
                    // were just sent.
                    tv_warn_limit.setText(tempBelow + "~" +tempAbove);
                }
            }
            super.onPostExecute(stringObjectMap);
        }
    }



    /**
     * 用于获取未确认预警信息数量
     */

    class WarnAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {

        @Override
        protected Map<String, Object> doInBackground(String... strings) {
            // Expects the project id, start time, end time, equipment id and sfqr flag, in that
            // order, as the body built below shows.
            String path = "";
            HttpURLConnection conn = null;
            Map<String, Object> result = new HashMap<String, Object>();

            try {
                path = App.getInstance().URL + "/api/YY15/BJJL";
                URL url = new URL(path);


                String datePare = "xmid=" + strings[0] + "&sdate=" + strings[1] + "&edate=" + strings[2] + "&csid=" + strings[3] + "&sfqr=" + strings[4];
                byte[] data = datePare.getBytes();
                conn = (HttpURLConnection) url.openConnection();
                //设置该请求的超时时间
                conn.setConnectTimeout(10000);
                //设置该连接的请求方式
                conn.setRequestMethod("POST");
                //设置输入和输出都允许
                conn.setDoOutput(true);
                conn.setDoInput(true);
                OutputStream outputStream = conn.getOutputStream(); //缓冲区
                outputStream.write(data);
                outputStream.flush();
                outputStream.close();
                //从网络获取返回数据
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) { //返回码是200表示连接成功
                    InputStream inputStream = conn.getInputStream(); //得到当前连接的数据
                    byte[] getBytes = getBytesByInputStream(inputStream);
                    String backlogJsonStr = new String(getBytes, "UTF-8");
                    String backlogJsonStrTmp = backlogJsonStr.replace("\\", "");
                    backlogJsonStr = backlogJsonStrTmp.substring(1, backlogJsonStrTmp.length() - 1);
                    // An empty reply means no warnings: the count becomes zero and the label
                    // updates.
                    if (TextUtils.isEmpty(backlogJsonStr)) {
                        result.put("result", "success");
                        warnCount = 0;
                    } else {
                        try {
                            mParams = new ArrayList<>();
                            JSONObject jsonObject = new JSONObject(backlogJsonStr);
                            JSONArray jsonArray = jsonObject.getJSONArray("Table");
                            mWarns = new ArrayList<>();
                            // The count is every row in Table, whatever its sfqr value.
                            warnCount = jsonArray.length();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                WarnBean bean = new WarnBean();
                                JSONObject object = jsonArray.getJSONObject(i);

                                bean.setWarnType(object.getString("tp"));
                                bean.setId(object.getString("id"));
                                bean.setContent(object.getString("nr"));
                                bean.setDepartmentName(object.getString("bmname"));
                                bean.setEquipmentName(object.getString("name"));
                                bean.setWarnTime(object.getString("stimes"));
                                // Confirm time is copied only for rows whose sfqr is 是; other rows
                                // leave it unset.
                                if (object.getString("sfqr").equals("是")) {
                                    bean.setConfirmTime(object.getString("qrtimes"));
                                }
                                bean.setFreeTime(object.getString("etimes"));
                                bean.setVal(object.getString("val"));
                                mWarns.add(bean);
                            }
                            result.put("result", "success");
                        } catch (JSONException e) {
                            // A parse error leaves no result, so the count label keeps its old
                            // text, although warnCount and mWarns may already hold the rows read
                            // so far.
                            e.printStackTrace();
                        }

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

            return result;
        }

        //UI线程
        @Override
        protected void onPostExecute(Map<String, Object> stringObjectMap) {
            // Only a success result updates the label; for example, three rows give 3个未确认.
            if (!TextUtils.isEmpty((String) stringObjectMap.get("result"))) {
                if (((String) stringObjectMap.get("result")).equals("failed")) {
                    Toast.makeText(getActivity(), "报警信息获取失败", Toast.LENGTH_SHORT).show();
                } else if (((String) stringObjectMap.get("result")).equals("success")) {
                    tv_warn_count.setText(warnCount + "个未确认");
                }
            }
            super.onPostExecute(stringObjectMap);
        }
    }


    /**
     * 请求设备的最新参数
     */
    class EquipParamAsyncTask extends AsyncTask<String,Integer,Map<String,Object>> {


        @Override
        protected Map<String, Object> doInBackground(String... strings) {
            String path = "";
            HttpURLConnection conn = null;
            Map<String,Object> result = new HashMap<String,Object>();

            try{
                path = App.getInstance().URL + "/api/YY15/CSCGET?id=" + strings[0];
                URL url = new URL(path);

                conn = (HttpURLConnection) url.openConnection();
                //设置该请求的超时时间
                conn.setConnectTimeout(10000);
                //设置该连接的请求方式
                conn.setRequestMethod("POST");
                //设置输入和输出都允许
                conn.setDoOutput(true);
                conn.setDoInput(true);
                //从网络获取返回数据
                if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){ //返回码是200表示连接成功
                    InputStream inputStream = conn.getInputStream(); //得到当前连接的数据
                    byte[] getBytes = getBytesByInputStream(inputStream);
                    String backlogJsonStr = new String(getBytes, "UTF-8");
                    String backlogJsonStrTmp = backlogJsonStr.replace("\\", "");
                    backlogJsonStr = backlogJsonStrTmp.substring(1, backlogJsonStrTmp.length() - 1);
                   // An empty inner text is treated as a failure because there is nothing to draw.
                   if (TextUtils.isEmpty(backlogJsonStr)) {
                        result.put("result", "failed");
                    } else {
                        try {
                            mParams = new ArrayList<>();
                            JSONObject jsonObject = new JSONObject(backlogJsonStr);
                            JSONArray jsonArray = jsonObject.getJSONArray("Table");
                            // mParams and mTimes are replaced with new collections for each reply
                            // rather than cleared.
                            mTimes = new HashMap<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                 ParameterBean bean = new ParameterBean();
                                JSONObject object = jsonArray.getJSONObject(i);
                                String updateTime = object.getString("updatetime");
                                String tempParam = object.getString("val");
                                bean.setId(object.getString("id"));
                                bean.setCode(object.getString("code"));
                                bean.setName(object.getString("name"));
                                bean.setVal(tempParam);
                                bean.setUpdateTime(updateTime);
                                // The key is parsed with the same DataUtil call that initLineData
                                // uses, so lookups there match these entries.
                                mTimes.put(DataUtil.dateTransStrToLong(updateTime), tempParam);
                                bean.setStatus(object.getString("zt"));
                                bean.setEquipId(object.getString("sbid"));
                                bean.setDepId(object.getString("bmid"));
                                bean.setProjectId(object.getString("xmid"));
                                Log.e("CurrentTempLine","温度2=" + object.getString("val"));

                                mParams.add(bean);//将设备列表的参数放进去

                            }

                            // a table with no rows has nothing to draw
                            result.put("result", mParams.isEmpty() ? "failed" : "success");
                        } catch (JSONException e){

                            e.printStackTrace();
                            // A malformed reply is reported like an empty one, which leads to the
                            // no-data toast.
                            result.put("result", "failed");
                        }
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

            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> stringObjectMap) {
            // the screen was left while the request ran
            if (getActivity() == null) {
                return;
            }
            // A map with no result, from a network error or a non-200 reply, stops here with no
            // toast, no chart and no warning request.
            if (!TextUtils.isEmpty((String) stringObjectMap.get("result"))){
                if (((String) stringObjectMap.get("result")).equals("failed")){
                    // A failed result still falls through to the warning request below, so the
                    // count can load even when there is no chart data.
                    Toast.makeText(getActivity(), "暂无数据", Toast.LENGTH_SHORT).show();
                }else if (((String) stringObjectMap.get("result")).equals("success")){
                    /* 去异步处理数据 */
                        initLineData();
                }
                /* 获取报警信息 */
                WarnAsyncTask asyncTask = new WarnAsyncTask();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Long endTime = System.currentTimeMillis();
                // The window starts a fixed number of milliseconds before now and ends now; both
                // ends are formatted as yyyy-MM-dd HH:mm:ss.
                Long startTime = endTime - 1702967296L; //获取未确认报警信息的有效期

                Date date1 = new Date(startTime);
                Date date2 = new Date(endTime);
                String sTime = sdf.format(date1);
                String eTime = sdf.format(date2);

                // The argument order must match the form fields in WarnAsyncTask (xmid, sdate,
                // edate, csid, sfqr), with 0 sent as sfqr.
                asyncTask.execute(xmid, sTime, eTime, paramaterId, "0");
            }

            super.onPostExecute(stringObjectMap);
        }
    }


}
