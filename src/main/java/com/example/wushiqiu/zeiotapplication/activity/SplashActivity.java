/*
 * Shows a splash screen with a progress dialog, waits two seconds on a worker thread, then tries
 * to log in automatically with the account and password stored in the "zeiot" SharedPreferences.
 * With no stored credentials it goes straight to LoginActivity. Otherwise LoginAsyncTask calls the
 * server's login API. On a parsed reply it stores the returned project and user fields, starts
 * MainActivity and reports "success". A connection error, a non-200 code, an empty body or a JSON
 * error leaves "failed" in the result map, and onPostExecute then opens LoginActivity.
 */
package com.example.wushiqiu.zeiotapplication.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;

import com.example.wushiqiu.zeiotapplication.App;
import com.example.wushiqiu.zeiotapplication.R;
import com.example.wushiqiu.zeiotapplication.db.DataBaseHelper;
import com.example.wushiqiu.zeiotapplication.dialog.LotteryProgressDialog;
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
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

    /**
     * Cleared in onDestroy, so the delayed hide step skips the dialog once the activity is gone.
     */
    private LotteryProgressDialog mProgressDialog;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        mProgressDialog = new LotteryProgressDialog(this);
        mProgressDialog.showDialog();
        sp = getSharedPreferences("zeiot", MODE_PRIVATE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A fixed two-second pause; an interrupt is only logged and the flow
                    // continues.
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Dialog views must be touched on the UI thread, so hiding is posted there;
                // checkLogin then runs on this worker thread without waiting for the hide.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mProgressDialog != null) {
                            mProgressDialog.hideDialog();
                        }
                    }
                });
                checkLogin();
            }
        }).start();
    }

    private void checkLogin() {
        DataBaseHelper.getInstance(this);
        String account = sp.getString("username", null);
        String pwd = sp.getString("pwd", null);
        // Both values are needed; "pwd" holds the plain password that a previous successful login
        // saved in doInBackground.
        if (account != null && pwd != null) {
            // 创建asynctask，完成网络请求
            LoginAsyncTask mAsyncTask = new LoginAsyncTask();
            // 开始运行后台任务
            mAsyncTask.execute(account, pwd);
        } else {
            Intent intent = new Intent();
            intent.setClass(SplashActivity.this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
    }
    class LoginAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {
        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> data = new HashMap<String, Object>();
            //连不上服务器、返回码不是200或数据不全时，也转到登录界面
            data.put("result", "failed");
            HttpURLConnection conn = null;
            try {
                // The credentials travel URL-encoded in the query string; the POST body separately
                // carries the account's bytes in the platform default charset.
                String url_path = App.URL + "/api/YY15/Login?uid=" + URLEncoder.encode(params[0], "UTF-8")
                        + "&pwd=" + URLEncoder.encode(params[1], "UTF-8");
                URL url = new URL(url_path);
                byte[] data_send = params[0].getBytes();
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");
                // setDoOutput(true) is required before getOutputStream can be called to send the
                // body.
                conn.setDoOutput(true);
                conn.setDoInput(true);
                //获取输出流
                OutputStream os = conn.getOutputStream();
                os.write(data_send);
                os.flush();
                os.close();
                //获取相应码
                int responseCode = conn.getResponseCode();
                String xmid = "";
                String xmname = "";
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    byte[] datas = getBytesByInputStream(is);
                    String result = new String(datas, "UTF-8");
                    // Removing every backslash and then the first and last characters unwraps a
                    // quoted, escaped JSON string. Example: "{\"Table\":[...]}" becomes
                    // {"Table":[...]}. The body must be at least two characters long for the
                    // substring call.
                    String backlogJsonStrTmp = result.replace("\\", "");
                    backlogJsonStrTmp = backlogJsonStrTmp.substring(1, backlogJsonStrTmp.length() - 1);
                    if (!TextUtils.isEmpty(backlogJsonStrTmp)) {
                        JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(backlogJsonStrTmp);
                            JSONArray jsonArray = jsonObject.getJSONArray("Table");
                            // Only the first row of Table is used. xmid uses optString and falls
                            // back to an empty string; xmname, id and xmids use getString and
                            // throw when missing. Success is put before the id and xmids reads, so
                            // a missing field still ends as failed in the catch.
                            JSONObject obj = jsonArray.getJSONObject(0);
                            xmid = obj.optString("xmid");
                            xmname = obj.getString("xmname");
                            data.put("result", "success");

                            // Saves the plain password under "pwd" for the next automatic login
                            // and its md5 under "password"; commit writes synchronously, which is
                            // acceptable on this background thread.
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("username", params[0]);
                            editor.putString("password", DataUtil.md5(params[1]));
                            editor.putString("pwd", params[1]);
                            editor.putString("xmid", xmid);
                            editor.putString("id", obj.getString("id"));
                            editor.putString("ids", obj.getString("xmids"));
                            editor.putBoolean("login", true);
                            editor.commit();

                            // MainActivity is started here in the background, before onPostExecute
                            // runs, so the success branch there only has to finish the splash.
                            Intent mIntent = new Intent();
                            //通过Intent对象生成新的Activity
                            mIntent.setClass(SplashActivity.this, MainActivity.class);
                            mIntent.putExtra("xmid", xmid);
                            mIntent.putExtra("com.wushiqiu.xmname", xmname);
                            startActivity(mIntent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            data.put("result", "failed");
                        }
                    } else {

                        data.put("result", "failed");
                        return data;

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
            return data;
        }

        @Override
        protected void onPostExecute(Map<String, Object> stringObjectMap) {
            // Runs on the UI thread, so starting LoginActivity and finishing the splash are done
            // here.
            if (!TextUtils.isEmpty((String) stringObjectMap.get("result"))) {
                if (((String) stringObjectMap.get("result")).equals("failed")) {
                    Intent intent = new Intent();
                    intent.setClass(SplashActivity.this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                }else if(((String) stringObjectMap.get("result")).equals("success")){
                    finish();
                }
            }
            super.onPostExecute(stringObjectMap);
        }
    }
    // 输入流转为字节数组
    private byte[] getBytesByInputStream(InputStream is) throws IOException {
        byte[] bytes = null;
        BufferedInputStream bis = new BufferedInputStream(is);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length = 0;
        try {
            // Copies the stream in 1 KB chunks until read returns -1 at end of stream.
            while ((length = bis.read(buffer)) > 0) {
                baos.write(buffer, 0, length);
            }
            baos.flush();
            bytes = baos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown so that doInBackground's IOException catch leaves the result as failed.
            throw e;
        } finally {
            // Each close has its own try, so a failure closing one stream does not skip closing
            // the other.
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
    protected void onDestroy() {
        super.onDestroy();
        // Nulling the field makes the pending hide step on the worker thread a no-op after
        // destruction.
        mProgressDialog=null;
    }
}
