/*
 * Shows a grid of monitoring points for the current xmid and opens a web page for the one tapped.
 * When onVisible starts JKDAsyncTask, the task posts to the JKDGET endpoint on a worker thread,
 * parses the Table array into MonitorBean objects and downloads a reduced thumbnail for each. Its
 * onPostExecute then moves that list into mLists and binds a fresh IconAdapter to the grid. xmid
 * comes from the hosting MainActivity at creation and can be replaced through updateXmid before
 * the next load. The iv_type button opens a small popup list of the two labels in data.
 */
package com.example.wushiqiu.zeiotapplication.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.wushiqiu.zeiotapplication.App;
import com.example.wushiqiu.zeiotapplication.R;
import com.example.wushiqiu.zeiotapplication.activity.MainActivity;
import com.example.wushiqiu.zeiotapplication.activity.WebActivity;
import com.example.wushiqiu.zeiotapplication.bean.MonitorBean;
import com.example.wushiqiu.zeiotapplication.util.DensityUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 多媒体监控页面
 */
@SuppressWarnings("deprecation")
public class Fragment3 extends MyLazyFragment implements View.OnClickListener {
    private View currentView;
    private GridView gv_media;
    private ImageView iv_type;
    private SimpleAdapter mAdapter;
    private String topic;

    private List<Map<String,Object>> date_list;
    private List<String> iconNames;

    private String[] icons;

    private boolean currentType;
    private boolean isPrepared;
    private String[] data=new String[]{"模拟场景","视频监控"};
    private boolean isFirstLoad=false;
    private String xmid;
    private List<MonitorBean> mLists;
    private IconAdapter iconAdapter;
    public static final String XMID="com.example.xmid";
    public static final String POSITION = "com.example.position";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        currentView=inflater.inflate(R.layout.fragment_third,null);
        // topic is the base for the thumbnail URLs built in doInBackground, and only these two
        // user values set it.
        if (App.user.equals("default")){
            topic=App.URL+"/jkdmaps/";
        }else if (App.user.equals("hkhj")){
            topic=App.URL+"/jkdmaps/";
        }
        // initView has to run before initEvent, which attaches the click listener to the iv_type
        // that initView finds.
        initView();
        initData();
        initEvent();
        return currentView;
    }



    private void initEvent() {
        iv_type.setOnClickListener(this);
    }

    private void initAdapter() {
        gv_media.setAdapter(iconAdapter);
        gv_media.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent=new Intent();
                intent.setClass(getActivity(),WebActivity.class);
                String param="";
                if (App.user.equals("default")){
                    param=App.URL+"/demo/jiankonglist/newmonimap.html?xmid='"+mLists.get(i).getXmid()+"'&jkdid='"+mLists.get(i).getJkdid()+"'!bmid='"+mLists.get(i).getBmid()+"'";
                }else if (App.user.equals("hkhj")){
                    param=App.URL+"/demo/jiankonglist/newmonimap.html?xmid='"+mLists.get(i).getXmid()+"'&jkdid='"+mLists.get(i).getJkdid()+"'!bmid='"+mLists.get(i).getBmid()+"'";
                }
                intent.putExtra("path",param);
                startActivity(intent);
            }
        });
    }

    private void initData() {
        // The host must be MainActivity, or this cast throws ClassCastException.
        MainActivity activity= (MainActivity) getActivity();
        xmid=activity.getXmid();
    }

    private void initView() {
        gv_media=(GridView) currentView.findViewById(R.id.gv_media);
        iv_type=(ImageView)currentView.findViewById(R.id.iv_type);
    }

    @Override
    protected void onVisible() {
        // The list is fetched in the else branch, that is whenever isPrepared and isVisible are
        // not both true, and each such call starts a new task that rebuilds the list from scratch.
        if (isPrepared&&isVisible){
            if (!isFirstLoad){
                isFirstLoad=true;
            }
        }else {
            JKDAsyncTask task=new JKDAsyncTask();
            task.execute(xmid);
        }
    }

    @Override
    protected void onInvisible() {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_type:
                updateState();
                break;
            default:break;
        }
    }

    @SuppressWarnings("deprecation")
    class JKDAsyncTask extends AsyncTask<String,Integer,Map<String,Object>>{
        // Built on the worker thread; mLists takes it over in onPostExecute.
        private List<MonitorBean> points;

        @Override
        protected Map<String, Object> doInBackground(String... strings) {
            Map<String,Object> map=new HashMap<>();
            HttpURLConnection connection=null;
            try {
                // The xmid passed to execute becomes the query parameter, and the request is a
                // POST with an empty body.
                URL url=new URL(App.getInstance().URL+"/api/YY15/JKDGET?xmid="+strings[0]);
                connection= (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(10000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setDoInput(true);
                // Any status other than 200, or an IOException, leaves the map empty, so
                // onPostExecute shows no toast and the grid keeps its previous list.
                if (connection.getResponseCode()==HttpURLConnection.HTTP_OK){
                    InputStream is=connection.getInputStream();
                    byte[] bytes=getBytesByInputStream(is);
                    String backLog=new String(bytes,"UTF-8");
                    // Removing every backslash and then the first and last characters turns a body
                    // such as "{\"Table\":[...]}" into {"Table":[...]}, which JSONObject can
                    // parse.
                    String backlogJsonStrTmp = backLog.replace("\\", "");
                    // the body is wrapped in quotes; strip them when present
                    backLog = backlogJsonStrTmp.length() < 2 ? "" : backlogJsonStrTmp.substring(1, backlogJsonStrTmp.length() - 1);
                    // A body shorter than two characters after unescaping also ends here as
                    // failed.
                    if (TextUtils.isEmpty(backLog)) {//解析出错
                        map.put("result","failed");
                        return map;
                    }
                    try {
                        JSONObject object=new JSONObject(backLog);
                        JSONArray array=object.getJSONArray("Table");
                        // Throws JSONException on an empty table, so an empty list ends as
                        // "failed", with its toast.
                        array.getJSONObject(0);
                        // Replaced only once parsing succeeds, so a failure keeps the previous
                        // list.
                        points=new ArrayList<>();
                        for (int i=0;i<array.length();i++){
                            MonitorBean bean=new MonitorBean();
                            JSONObject object2=array.getJSONObject(i);
                            // A row missing any of these keys throws JSONException and fails the
                            // whole load; points is then left partly filled but is never moved
                            // into mLists.
                            bean.setJkdid(object2.getString("id"));
                            bean.setXmid(object2.getString("xmid"));
                            bean.setBmid(object2.getString("bmid"));
                            bean.setSuf(object2.getString("suf"));
                            bean.setName(object2.getString("name"));
                            // Thumbnail URL is topic + id + "s" + suf, e.g. id 12 and suf .jpg
                            // give .../jkdmaps/12s.jpg; the downloads run one after another on
                            // this worker thread, so the task takes longer as the list grows.
                            String param=topic+bean.getJkdid()+"s"+bean.getSuf();
                            Bitmap bitmap=getHttpBitmap(param);
                            bean.setBitmap(bitmap);
                            points.add(bean);
                        }
                        map.put("result","success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        map.put("result","failed");
                    }
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }finally {
                if (connection!=null){
                    connection.disconnect();
                }
            }
            return map;
        }

        @Override
        protected void onPostExecute(Map<String, Object> stringObjectMap) {
            if (!TextUtils.isEmpty((String) stringObjectMap.get("result"))) {
                if (((String) stringObjectMap.get("result")).equals("failed")) {
                    Toast.makeText(getActivity(), "获取失败", Toast.LENGTH_SHORT).show();
                } else if (((String) stringObjectMap.get("result")).equals("success")) {
                    // This runs on the main thread, so replacing mLists and rebinding the grid
                    // here cannot overlap with the adapter's reads.
                    mLists=points;
                    iconAdapter=new IconAdapter();
                    initAdapter();
                }
            }
            super.onPostExecute(stringObjectMap);
        }
    }
    /**
     * Reads until read() returns 0 or less, and closes the stream afterwards. A failed read goes on
     * to the caller.
     */
    private byte[] getBytesByInputStream(InputStream is) throws IOException {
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
     * Every exception is caught, so a malformed URL, a failed connection or an undecodable stream
     * all give null, and the grid shows no image for that point.
     */
    public static Bitmap getHttpBitmap(String url){
        URL myFileURL;
        Bitmap bitmap = null;
        HttpURLConnection conn=null;
        try{
            myFileURL = new URL(url);
            //获得连接
            conn=(HttpURLConnection)myFileURL.openConnection();
            //设置超时时间为6000毫秒，conn.setConnectionTiem(0);表示没有时间限制
            conn.setConnectTimeout(6000);
            //连接设置获得数据流
            conn.setDoInput(true);
            //不使用缓存
            conn.setUseCaches(false);
            //得到数据流
            InputStream is = conn.getInputStream();
            BitmapFactory.Options options=new BitmapFactory.Options();
            options.inJustDecodeBounds=false;
            // BitmapFactory rounds inSampleSize down to a power of two, so 10 acts as 8: a
            // 1600x1200 image decodes to 200x150, one sixty-fourth of the pixels.
            options.inSampleSize=10;
            //解析得到图片
            bitmap = BitmapFactory.decodeStream(is,null,options);
            //关闭数据流
            is.close();
        }catch(Exception e){
            e.printStackTrace();
        }finally {
            //断开连接，出错时也关闭数据流
            if (conn!=null){
                conn.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * Row holder for IconAdapter, kept as the view's tag so that recycled cells skip the
     * findViewById calls.
     */
    private static class ViewHolder{
        ImageView iv_image;
        TextView tv_name;
    }

    /**
     * Only stores the id; the grid uses it the next time onVisible starts a task.
     */
    public void updateXmid(String xmid) {
        this.xmid=xmid;
    }

    /**
     * 更新视图显示状态
     */
    private void updateState() {
        //设置contentView
        View contentView = getActivity().getLayoutInflater().inflate(R.layout.popupwindow_udp_type, null);
        ListView lv = (ListView) contentView.findViewById(R.id.popupwindow_list);
        // 100dp wide and as tall as its rows; being focusable and outside-touchable lets a touch
        // outside the popup close it.
        final PopupWindow mPopWindow = new PopupWindow(contentView,
                DensityUtil.dip2px(getActivity(), 100), ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopWindow.setAnimationStyle(R.style.popup_window_anim);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#f8f8f8")));
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.update();
        // Drops down from iv_type, 10dp below it; the list adapter is attached after the popup is
        // shown.
        mPopWindow.showAsDropDown(iv_type, 0, DensityUtil.dip2px(getActivity(), 10));
        //设置菜单项点击监听
        lv.setAdapter(new MyAdapter(getActivity(), mPopWindow));
    }
    /**
     * ListView的适配器
     *
     * */
    private class MyAdapter extends BaseAdapter{

        private Context mContext;
        private PopupWindow mPopupWindow;

        public MyAdapter(Context context, PopupWindow popupWindow) {
            this.mContext=context;
            this.mPopupWindow=popupWindow;
        }

        @Override
        public int getCount() {
            // One row per label in data, two in all.
            return data.length;
        }

        @Override
        public Object getItem(int i) {
            return data[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view==null){
                holder=new ViewHolder();
                view=View.inflate(getActivity(),R.layout.popupwindow_udp_item,null);
                holder.textView= (TextView) view.findViewById(R.id.tv_pop_item);
                view.setTag(holder);
            }else {
                holder= (ViewHolder) view.getTag();
            }
            holder.textView.setText(data[i]);
            // A tap on any row only dismisses the popup.
            holder.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mPopupWindow.dismiss();
                }
            });
            return view;
        }

        /**
         * Inside MyAdapter this nested class shadows the outer ViewHolder, so getView here uses
         * textView rather than iv_image and tv_name.
         */
        public class ViewHolder{
            TextView textView;
        }
    }
    /**
     * Reads mLists on every call, so it works only once onPostExecute has set mLists; a new
     * instance is bound after each successful load.
     */
    private class IconAdapter extends BaseAdapter{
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            if (view==null){
                holder=new ViewHolder();
                view=View.inflate(getActivity(),R.layout.gridview_item,null);
                holder.iv_image= (ImageView) view.findViewById(R.id.iv_picture);
                holder.tv_name=(TextView)view.findViewById(R.id.tv_name);
                view.setTag(holder);
            }else {
                holder= (ViewHolder) view.getTag();
            }
            // A null bitmap from a failed download clears any image left in a recycled cell.
            holder.iv_image.setImageBitmap(mLists.get(i).getBitmap());
            holder.tv_name.setText(mLists.get(i).getName());
            return view;
        }
    }
}
