/*
 * Shows the user-center screen: the current project name passed in by the caller, plus logout,
 * security, back and project-switch actions. Switching projects runs ProjectAsyncTask, which posts
 * the stored "ids" preference to the GetXMs endpoint and parses the "Table" array into cardItem.
 * On success, onPostExecute loads that list into the option picker and shows it. The picker's
 * finish button records the choice through onOptionsSelect, updates MainActivity's project id and
 * then sends MainActivity to a page chosen from the project's homepage. onCreate must run initView
 * first, because initData and initEvent use the views it looks up.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.example.wushiqiu.zeiotapplication.App;
import com.example.wushiqiu.zeiotapplication.R;
import com.example.wushiqiu.zeiotapplication.bean.CardBean;
import com.example.wushiqiu.zeiotapplication.fragment.Fragment4;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterActivity extends Activity implements View.OnClickListener {

    private TextView tv_logout;
    private SharedPreferences sp;
    private LinearLayout ll_change;
    private LinearLayout ll_back;
    private LinearLayout ll_security;
    private TextView tv_currentproject;
    private String xmname;
    /**
     * Stays null until a successful fetch, which builds a new list on the background thread; the
     * picker and the finish button read it afterwards on the UI thread.
     */
    private ArrayList<CardBean> cardItem;
    /**
     * Index into cardItem of the most recently selected option; it starts at 0 until a selection
     * is made.
     */
    public  int currentPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_center);
        initView();
        initData();
        initCustomOptionPicker();//条件选择器
        initEvent();
    }

    private OptionsPickerView<CardBean> myOptionsPickerView;

    private void initCustomOptionPicker() {
        myOptionsPickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                //返回的分别是三个级别的选中位置
                String id=cardItem.get(options1).getProjectId();
                // Stored here so that the finish-button handler, which calls returnData just
                // before reading currentPosition, sees the option the user picked.
                currentPosition=options1;
                MainActivity.instance.updateXmid(id);
            }
        }).setLayoutRes(R.layout.pickerview_custom_options, new CustomListener() {
            @Override
            public void customLayout(View v) {
                final TextView tvSubmit = (TextView) v.findViewById(R.id.tv_finish);
                tvSubmit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myOptionsPickerView.returnData();
                        myOptionsPickerView.dismiss();
                        finish();
                        // A homepage of exactly "ssjk3_" opens page 2; a null or any other
                        // homepage opens page 0, and both pass the selected project's card number.
                        if(cardItem.get(currentPosition).getHomepage()!=null&&cardItem.get(currentPosition).getHomepage().equals("ssjk3_"))
                        {
                            MainActivity.instance.setCurrentPage(2,null,cardItem.get(currentPosition).getCardNo());
                        }
                        else{
                            MainActivity.instance.setCurrentPage(0,null,cardItem.get(currentPosition).getCardNo());
                        }

                        // Cleared after every switch so the App-level flag starts fresh for the
                        // newly chosen project.
                        App.hasRungOnce=false;
                    }
                });

            }
        }).isDialog(true).build();

    }

    private void initData() {


        // The same preferences file supplies "ids" for the project fetch and is wiped on logout.
        sp = getSharedPreferences("zeiot", Context.MODE_PRIVATE);

        xmname = this.getIntent().getStringExtra(Fragment4.XM_NAME);

        tv_currentproject.setText(xmname);

    }

    private void initEvent() {

        tv_logout.setOnClickListener(this);
        ll_change.setOnClickListener(this);
        ll_security.setOnClickListener(this);
        ll_back.setOnClickListener(this);
    }

    /**
     * Must run before initData and initEvent, which dereference these views.
     */
    private void initView() {

        tv_logout = (TextView) findViewById(R.id.tv_logout);
        ll_change = (LinearLayout) findViewById(R.id.ll_change);
        ll_security = (LinearLayout) findViewById(R.id.ll_security);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_currentproject = (TextView) findViewById(R.id.tv_currentproject);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_logout:
                // Clears every stored preference, including "ids", and commit writes synchronously
                // before LoginActivity starts; both this screen and MainActivity are then
                // finished.
                SharedPreferences.Editor edit = sp.edit();
                edit.clear();
                edit.commit();
                Intent intent = new Intent();
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
                finish();
                MainActivity.instance.finish();
                break;
            case R.id.ll_change:
                //点击切换项目
                ProjectAsyncTask asyncTask=new ProjectAsyncTask();
                // If "ids" is missing, the null argument is concatenated into the query as the
                // text "null".
                asyncTask.execute(sp.getString("ids",null));

                break;
            case R.id.ll_security:
                Intent intent1 = new Intent();
                intent1.setClass(this,UserSecurityActivity.class);
                startActivity(intent1);
                break;
            case R.id.ll_back:
                finish();
                break;
        }
    }

    /**
     * Appends five CardBean entries numbered 0 to 4, labelled "No.ABC12345 0" through "No.ABC12345
     * 4"; cardItem must already be non-null.
     */
    private void getCardData() {
        for(int i=0;i<5;i++)
        {
            cardItem.add(new CardBean(i,"No.ABC12345 "+i));
        }
    }

    /**
     * Reports through the map's "result" key: "success", "failed", or no entry at all when the
     * request never returns HTTP 200.
     */
    class ProjectAsyncTask extends AsyncTask<String, Integer, Map<String,Object>> {
        @Override
        protected Map<String,Object> doInBackground(String... strings) {
            Map<String,Object> map=new HashMap<>();
            URL url;
            HttpURLConnection httpURLConnection=null;
            try {
                String xmids = strings[0];
                // The ids are appended to the query without URL encoding, and the POST sends no
                // body.
                String xmidUrl=App.getInstance().URL+"/api/YY10/GetXMs?xmids="+xmids;
                url = new URL(xmidUrl);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                httpURLConnection.setConnectTimeout(10000);
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setDoInput(true);
                //同步请求
                //进行post请求

                int responseCode = httpURLConnection.getResponseCode();
                // Any other status code leaves the map empty, so onPostExecute shows no message.
                if(responseCode==HttpURLConnection.HTTP_OK)
                {

                    InputStream inputStream=httpURLConnection.getInputStream();
                    byte[] bytesByInputStream=getBytesByInputStream(inputStream);
                    String result=new String(bytesByInputStream,"UTF-8");
                    // The body arrives as a quoted JSON string with escaped quotes; for example,
                    // "{\"Table\":[]}" surrounded by quotes becomes {"Table":[]} once backslashes
                    // and the outer pair of characters are removed. Backslashes inside values are
                    // stripped too, and a body shorter than 2 characters becomes empty and reports
                    // "failed".
                    String resultTmp=result.replace("\\","");
                    // 去掉首尾的引号
                    result=resultTmp.length()>=2?resultTmp.substring(1,resultTmp.length()-1):"";

                    if(!TextUtils.isEmpty(result))
                    {
                        try {
                            JSONObject jsonObject=new JSONObject(result);
                            JSONArray jsonArray=jsonObject.getJSONArray("Table");
                            // Replaced before parsing, so a JSONException partway through, such as
                            // a row missing "name", "id" or "homepage", leaves a partial list even
                            // though the result is "failed".
                            cardItem=new ArrayList<>();
                            for(int i=0;i<jsonArray.length();i++)
                            {
                                JSONObject object=jsonArray.getJSONObject(i);
                                String name = object.getString("name");
                                String id = object.getString("id");
                                //取项目名和ID之间的关系
                                cardBean = new CardBean(i, name, id);
                                //取ID和主页之间的关系
                                cardBean.setHomepage(object.getString("homepage"));
                                cardItem.add(cardBean);
                            }
                            map.put("result","success");
                            return map;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            map.put("result","failed");
                        }
                    }
                    else {
                        // Set for an empty body, and above for bad JSON; network errors report
                        // nothing.
                        map.put("result","failed");
                    }


                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }catch (IOException e) {
                e.printStackTrace();
            }finally {
                if(httpURLConnection!=null)
                httpURLConnection.disconnect();
            }
            return map;
        }


        @Override
        protected void onPostExecute(Map<String,Object> stringObjectMap) {

            // An empty map, caused by a network error or a non-200 reply, falls through without
            // any message.
            if(!TextUtils.isEmpty((String) stringObjectMap.get("result"))){
                if(stringObjectMap.get("result").equals("failed"))
                {
                    Toast.makeText(UserCenterActivity.this,"获取项目名称失败",Toast.LENGTH_SHORT).show();
                }
                else if(stringObjectMap.get("result").equals("success"))
                {

                    // The picker is always built in onCreate before any click can start this task,
                    // so it is non-null here.
                    myOptionsPickerView.setPicker(cardItem);
                    if(myOptionsPickerView!=null)
                    myOptionsPickerView.show();

                }
            }

            super.onPostExecute(stringObjectMap);
        }
    }

    /**
     * Reads the whole stream into memory in 1024-byte chunks; a failed read goes on to the caller,
     * and both streams are closed either way.
     */
    private byte[] getBytesByInputStream(InputStream inStream) throws IOException {

        // Set only after the whole stream is read; a read failure is rethrown, so this method
        // never returns null.
        byte[] bytes = null;
        BufferedInputStream bufin = new BufferedInputStream(inStream);
        int buffSize = 1024;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] temp = new byte[buffSize];
        int size = 0;
        try {
            // read returns -1 at end of stream, which ends the loop.
            while ((size = bufin.read(temp)) > 0) {
                out.write(temp, 0, size);
            }
            out.flush();
            bytes = out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                bufin.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bytes;

    }

   /**
    * Scratch reference reused for each row while parsing; after a fetch it holds the last bean
    * added.
    */
   private CardBean cardBean;

}
