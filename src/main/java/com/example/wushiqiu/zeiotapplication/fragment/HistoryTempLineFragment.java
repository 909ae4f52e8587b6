/*
 * Fetches one piece of equipment's temperature history and draws it as a line chart for a start
 * and end day that the user picks. The date pickers store the chosen year, month, day and weekday
 * in fields, then post a message to a main-thread handler that refreshes the date labels. The
 * search button posts id, sdate and edate from a background task, which fills the shared fields
 * mParams and mTimes. onPostExecute reads those fields on the main thread. On success it runs
 * initLineData to build x positions, labels and points, and then initLineChart to configure the
 * chart.
 */
package com.example.wushiqiu.zeiotapplication.fragment;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wushiqiu.zeiotapplication.App;
import com.example.wushiqiu.zeiotapplication.R;
import com.example.wushiqiu.zeiotapplication.activity.TempControlActivity;
import com.example.wushiqiu.zeiotapplication.bean.ParameterBean;
import lecho.lib.hellocharts.formatter.SimpleLineChartValueFormatter;
import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史温度曲线，Fragment
 * 选取开始和结束日期后，以 POST 方式提交 id、sdate、edate 获取历史数据
 */
public class HistoryTempLineFragment extends Fragment implements View.OnClickListener{
    private LineChartView linechartview;
    private Axis axisX;
    private Axis axisY;
    private LineChartData lineChartData;
    private TextView tv_search;
    private LinearLayout ll_sdate;
    private LinearLayout ll_edate;
    private TextView tv_sdate;
    private TextView tv_edate;
    private DatePickerDialog.OnDateSetListener mListener_sdate;
    private DatePickerDialog.OnDateSetListener mListener_edate;
    /**
     * Start-date parts: sMonth is 1-12 for display and the request, and sDay is a weekday number
     * that DataUtil.dayIntToString turns into text.
     */
    private int sYear;
    private int sMonth;
    private int sDate;
    private int sDay;
    /**
     * End-date parts, kept in the same form as the start fields.
     */
    private int eYear;
    private int eMonth;
    private int eDate;
    private int eDay;

    /**
     * Message codes for mHandler, telling it which of the two date labels to rewrite.
     */
    private static final int UPDATE_SDATE = 1;// 更新开始日期
    private static final int UPDATE_EDATE = 2;// 更新结束日期

    private View currentView;
    private String departementId;
    private static int pointCount_X;
    private int currentItem;
    private int DATE_DIALOG = 1;//日期对话框标识

    private List<PointValue> points;
    private List<Line> linesList;
    private List<AxisValue> mAxisValues;

    /**
     * One x-axis label per record, in the form MM-dd HH:mm:ss, built from lData.
     */
    private String[] sData;//横坐标时间:时
    /**
     * Evenly spaced grid times in milliseconds, starting at the earliest record and stepping by
     * the computed period.
     */
    private Long[] lData;
    private List<PointValue> mPointValues;
    /**
     * Rows parsed by the background task; initLineData reads them, so they must be non-empty when
     * it runs.
     */
    private List<ParameterBean> mParams;
    /**
     * Maps each row's update time in milliseconds to its raw value text; rows sharing a time keep
     * only the last value stored.
     */
    private Map<Long ,String> mTimes;
    private int lineColor = Color.parseColor("#e50a5f");

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //当前布局
        currentView = inflater.inflate(R.layout.fragment_templine_h,null);
        // initView must run first because initEvent and initDialog use the views it looks up;
        // initDialog also writes the two date labels.
        initView();
        initEvent();
        initDate();
        initDialog();
        return currentView;
    }

    /**
     * 初始化数据
     */
    private void initDate(){
        // The fragment must be created with arguments holding the equipment id, or getArguments
        // returns null and this call throws.
        departementId = getArguments().getString(TempControlActivity.EQUIPMENT_ID);
        pointCount_X = 60;
    }

    //---------------------------------------------------------------------lineChart api 开始
    public  void getAxisXLabels(){
        mAxisValues = new ArrayList<>();
        // Label i is attached to x value i, which matches the x position initLineData gives a
        // record lying on grid step i.
        for (int i = 0; i < sData.length; i++) {
            mAxisValues.add(new AxisValue(i).setLabel(sData[i]));
        }
    }

    private void initLineData(){

        points=new ArrayList<>();
        mAxisValues = new ArrayList<>();
        // mParams is taken to be ordered newest first: the last element gives the earliest time
        // and element 0 the latest. If the server returns rows oldest first, firstTime and
        // lastTime swap and the span turns negative.
        Long firstTime = DataUtil.dateTransStrToLong(mParams.get(mParams.size() - 1).getUpdateTime());
        Long lastTime = DataUtil.dateTransStrToLong(mParams.get(0).getUpdateTime());
        //采点，均分，至少1分钟：一条记录或时间跨度的分钟数少于记录数时也不为0
         int period = Math.max(1, (int)((lastTime - firstTime)/ 1000 /60 /mParams.size())) ;//采集时间间隔
        lData = new Long[mParams.size()];
        sData = new String[mParams.size()];
        for (int i = 0; i < lData.length; i++) {
            // Grid time i is the earliest time plus i steps; with a 2-minute period the entries
            // fall at 0, 2, 4 … minutes after the first record.
            lData[i] = DataUtil.dateTransStrToLong(mParams.get(mParams.size()-1).getUpdateTime()) + ((period * 60 * 1000L) * i);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int j = 0; j < sData.length; j++) {
            Date date = new Date(lData[j]);
            // Splitting on the space separates the date from the time; the label then drops the
            // year and keeps month-day plus the full time.
            String[] result = sdf.format(date).split(" ");
            String[] yyyy =  result[0].split("-");
            sData[j] = yyyy[1] + "-" + yyyy[2] + " " +result[1];
        }
        getAxisXLabels();
        mPointValues = new CopyOnWriteArrayList<>();
        for (int i = 0; i < mParams.size(); i++) {
            Long updateTime = DataUtil.dateTransStrToLong(mParams.get(i).getUpdateTime());
            // The position is the seconds since the first record (integer division by 1000)
            // divided by the step in seconds. With a 2-minute period, a record 6 minutes in gives
            // 360 / 120 = 3.0, so it sits on label 3.
            float location = (updateTime - firstTime) / 1000 / (period * 60f) ;
            String val = mTimes.get(updateTime);
            // The stored value must be numeric text, because Float.parseFloat throws on anything
            // else, and that would happen here on the main thread.
            mPointValues.add(new PointValue(location, Float.parseFloat(val)));
        }
        // Must come after both lists are built, because initLineChart hands mPointValues to the
        // line and mAxisValues to the x axis.
        initLineChart();
    }

    private void initLineChart(){
        // The touch listener only logs the selected line, point and value.
        linechartview.setOnValueTouchListener(new LineChartOnValueSelectListener() {
            @Override
            public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
                Log.e("devlog","点击了point lineIndex="+lineIndex+"lineIndex="+pointIndex+"value="+value );
            }
            @Override
            public void onValueDeselected() {
                Log.e("devlog","点击了point" );
            }
        });
        Line line=new Line(mPointValues).setColor(lineColor);
        linesList= new CopyOnWriteArrayList<>();
        line.setColor(lineColor);
        line.setShape(ValueShape.CIRCLE);
        line.setCubic(false);
        // Point labels show only for the touched point, formatted by the one-decimal formatter set
        // below.
        line.setHasLabels(true);
        line.setPointRadius(2);
        line.setHasLabelsOnlyForSelected(true);
        line.setHasLines(true);
        line.setHasPoints(true);
        line.setFormatter(new SimpleLineChartValueFormatter(1));//保留1位小数位数
        line.setFilled(false);
        axisY = new Axis();
        axisY.setName("温度");
        axisY.setTextSize(10);
        axisY.setHasLines(true);
        axisX = new Axis();
        axisX.setHasTiltedLabels(false);
        axisX.setLineColor(Color.GRAY);
        axisX.setName("时间");
        axisX.setTextSize(10);
        axisX.setMaxLabelChars(8);// x 轴标签最多 8 个字符
        // mAxisValues x轴坐标对应显示文字
        axisX.setValues(mAxisValues);
        axisX.setHasLines(true);
        linesList.add(line);
        // A new chart data object is built on every successful search, replacing whatever the view
        // showed before.
        lineChartData = new LineChartData(linesList);
        lineChartData.setAxisYLeft(axisY);
        lineChartData.setAxisXBottom(axisX);
        linechartview.setLineChartData(lineChartData);
        linechartview.setInteractive(true);
        // Zooming and container scrolling are limited to the horizontal axis, so the temperature
        // range stays fixed while the time range is panned.
        linechartview.setZoomType(ZoomType.HORIZONTAL);//缩放类型，水平
        linechartview.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        linechartview.setVisibility(View.VISIBLE);
        initViewPort(0,mParams.size());
    }
    //----------------------------------------------------------------------------ylineChart api 结束
    private  Viewport initViewPort(float left,float right){
        // Only left and right are set; top and bottom keep the Viewport defaults.
        Viewport port = new Viewport();
        port.left = left; // x ，最小值，0f 左对齐
        port.right = right; // x ，最大值
        return port;
    }
    private void initDialog() {
        // The start defaults to today, and the end is computed below as the following day.
        Calendar ca=Calendar.getInstance();
        sYear=ca.get(Calendar.YEAR);
        sMonth=ca.get(Calendar.MONTH)+1;//获取的月份0-11，要+1
        sDate=ca.get(Calendar.DATE);
        // Calendar.DAY_OF_WEEK is 1-7 with Sunday as 1; this is the value later handed to
        // dayIntToString.
        sDay=ca.get(Calendar.DAY_OF_WEEK);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR,sYear);
        calendar.set(Calendar.MONTH,sMonth - 1);
        // The default lenient Calendar rolls an overflowing day forward, so day 31 plus one
        // becomes day 1 of the next month, and the last day of the year moves into the next year.
        calendar.set(Calendar.DAY_OF_MONTH,sDate + 1);
        eYear = calendar.get(Calendar.YEAR);
        eMonth = calendar.get(Calendar.MONTH) + 1;//+1
        eDate = calendar.get(Calendar.DATE);
        eDay = calendar.get(Calendar.DAY_OF_WEEK);
        tv_sdate.setText(sMonth +"-"+ sDate + " " + DataUtil.dayIntToString(sDay));
        tv_edate.setText(eMonth +"-"+ eDate + " " + DataUtil.dayIntToString(eDay));
    }
    //所有事件
    private void initEvent(){
        tv_search.setOnClickListener(this);
        ll_sdate.setOnClickListener(this);
        ll_edate.setOnClickListener(this);
        mListener_sdate =new DatePickerDialog.OnDateSetListener(){
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                sYear = year;
                sMonth = monthOfYear + 1;//显示在编辑框中要+1，设置时不用+1
                sDate = dayOfMonth;
                sDay = DataUtil.stringGetWeek(year, monthOfYear, dayOfMonth);//monthOfYear:0-11
                // The label is not written here; the handler does it when it processes
                // UPDATE_SDATE.
                mHandler.sendEmptyMessage(UPDATE_SDATE);
            }
        };
        mListener_edate =new DatePickerDialog.OnDateSetListener(){
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                eYear = year;
                eMonth = monthOfYear + 1;//显示在编辑框中要+1，设置时不用+1
                eDate = dayOfMonth;
                eDay = DataUtil.stringGetWeek(year, monthOfYear, dayOfMonth);
                mHandler.sendEmptyMessage(UPDATE_EDATE);
            }
        };
    }
    //获取所有控件
    private void initView(){
        linechartview = (LineChartView) currentView.findViewById(R.id.linechartview_h);
        tv_search = (TextView) currentView.findViewById(R.id.tv_search);
        tv_sdate = (TextView) currentView.findViewById(R.id.tv_sdate);
        tv_edate = (TextView) currentView.findViewById(R.id.tv_edate);
        ll_sdate = (LinearLayout) currentView.findViewById(R.id.ll_sdate);
        ll_edate = (LinearLayout) currentView.findViewById(R.id.ll_edate);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_sdate:
                currentItem = R.id.ll_sdate;
                // The dialog opens on the last chosen start date, with the stored 1-12 month
                // turned back into the picker's 0-11 form.
                DatePickerDialog dialogS = new DatePickerDialog(getActivity(), 0
                        , mListener_sdate, sYear, sMonth - 1, sDate);//monthOfYear:0-11
                dialogS.show();
                break;
            case R.id.ll_edate:
                currentItem = R.id.ll_edate;
                DatePickerDialog dialogE = new DatePickerDialog(getActivity(), 0
                        , mListener_edate, eYear, eMonth - 1, eDate);
                dialogE.show();
                break;
            case R.id.tv_search:
                // Both bounds are midnight of the chosen days, and month and day are not
                // zero-padded, so single digits appear as they are.
                String sdate = sYear + "-" + sMonth + "-" + sDate + " " + "00:00:00";
                String edate = eYear + "-" + eMonth + "-" + eDate + " " + "00:00:00";
                // A new task is created for each click, since one AsyncTask instance can be
                // executed only once.
                HistoryRecordAsyncTask asyncTask = new HistoryRecordAsyncTask();
                String[] args = new String[]{departementId, sdate, edate};
                asyncTask.execute(args);
                break;
        }
    }
    /**
     * Created during field initialization on the thread that builds the fragment, so label updates
     * run on that thread's looper; message codes other than the two known ones are ignored.
     */
    private Handler mHandler= new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case UPDATE_SDATE:
                    tv_sdate.setText(sMonth +"-"+ sDate + " " + DataUtil.dayIntToString(sDay));
                    break;
                case UPDATE_EDATE:
                    tv_edate.setText(eMonth +"-"+ eDate + " " + DataUtil.dayIntToString(eDay));
                    break;
            }
        }
    };
    //获取其字节数组
    private byte[] getBytesByInputStream(InputStream is) throws IOException {
        // Reads the whole stream into memory in 1 KB chunks and returns the bytes. An IOException
        // is logged and rethrown, while the finally block still tries to close both streams.
        byte[] bytes = null;
        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length = 0;
        try {
            // read returns -1 at end of stream, which ends the loop.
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
     * Runs the HTTP request off the main thread and returns a map whose "result" key is "success",
     * "failed" or absent. As an inner class it writes the fragment's mParams and mTimes directly.
     */
    class HistoryRecordAsyncTask extends AsyncTask<String,Integer,Map<String,Object>> {

        @Override
        protected Map<String, Object> doInBackground(String... strings) {
            Map<String,Object> maps = new HashMap<>();
            HttpURLConnection connection = null;
            try {
                String urlStr = App.URL + "/api/YY15/CSHGET";
                URL url = new URL(urlStr);
                // The body carries the equipment id and the two date strings, in the same order as
                // the args built in onClick.
                String param = "id=" + strings[0] + "&sdate=" + strings[1] + "&edate=" + strings[2];
                byte[] mydata = param.getBytes();
                connection = (HttpURLConnection) url.openConnection();
                // Waits at most 10 seconds to connect.
                connection.setConnectTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                OutputStream outputStream = connection.getOutputStream();
                outputStream.write(mydata);
                outputStream.flush();
                outputStream.close();
                // Any status other than 200 leaves the map empty, so onPostExecute shows nothing.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = connection.getInputStream();
                    byte[] bytes = getBytesByInputStream(inputStream);
                    String content = new String(bytes, "UTF-8");
                    // The body arrives as a quoted JSON string with escaped quotes, such as
                    // "{\"Table\":[...]}"; removing the backslashes here and the outer quotes next
                    // yields {"Table":[...]}.
                    content = content.replace("\\","");
                    // 去掉外层引号
                    String backlogJsonStr = content.substring(1,content.length() - 1);
                    // A body made of just two quotes becomes empty after trimming and is reported
                    // as failed.
                    if (TextUtils.isEmpty(backlogJsonStr)) {
                        maps.put("result", "failed");
                       return maps;
                    }
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(backlogJsonStr);
                        JSONArray jsonArray = jsonObject.getJSONArray("Table");
                        // Fresh collections are built for each request, replacing the previous
                        // results before the rows are parsed.
                        mTimes = new HashMap<>();
                        mParams = new ArrayList<>();
                        // "val" and "updatetime" are required in each row; a missing key throws
                        // JSONException, which is reported as "failed" and draws nothing.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            ParameterBean bean = new ParameterBean();
                            JSONObject propertyObj = jsonArray.getJSONObject(i);
                            String updateTime = propertyObj.getString("updatetime");
                            String val = propertyObj.getString("val");
                            bean.setId(propertyObj.getString("id"));
                            bean.setCode(propertyObj.getString("code"));
                            bean.setName(propertyObj.getString("name"));
                            bean.setVal(val);
                            bean.setUpdateTime(updateTime);
                            // The key uses the same string-to-milliseconds conversion as
                            // initLineData, so the lookup there finds this value.
                            mTimes.put(DataUtil.dateTransStrToLong(updateTime),val);
                            bean.setStatus(propertyObj.getString("zt"));
                            bean.setEquipId(propertyObj.getString("sbid"));
                            bean.setDepId(propertyObj.getString("bmid"));
                            bean.setProjectId(propertyObj.getString("xmid"));
                            mParams.add(bean);
                        }
                        // a table with no rows has nothing to draw
                        maps.put("result", mParams.isEmpty() ? "failed" : "success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        maps.put("result", "failed");
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            finally {
               // The connection is released on every path, including the early return when the
               // body is empty.
               if (connection != null) {
                   connection.disconnect();
               }
            }
            return maps;
        }

        @Override
        protected void onPostExecute(Map<String, Object> stringObjectMap) {
            // the screen was left while the request ran
            if (getActivity() == null) {
                return;
            }
            // An empty map, from a network failure, shows neither the toast nor the chart. Only
            // "failed" and "success" are acted on.
            if (!TextUtils.isEmpty((String) stringObjectMap.get("result"))) {
                if (((String) stringObjectMap.get("result")).equals("failed")) {
                    Toast.makeText(getActivity(),"没有相关的历史数据",Toast.LENGTH_SHORT).show();
                } else if (((String) stringObjectMap.get("result")).equals("success")) {
                    // Reached only when at least one row was parsed, which is what initLineData
                    // needs to read the first and last entries.
                    initLineData();
                }
            }
            super.onPostExecute(stringObjectMap);
        }
    }
}
