/*
 * Checks that account and password are filled in, sends them to the server's Login endpoint on an
 * AsyncTask, and on a good reply saves the account data to the "zeiot" preferences and opens
 * MainActivity with the project id and name. The background step both parses the reply and writes
 * the preferences, then returns a map whose "result" key onPostExecute uses to pick a toast or the
 * move to the main screen. Other screens read the saved "id" and "password" values for their own
 * requests.
 */
package com.example.wushiqiu.zeiotapplication.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.wushiqiu.zeiotapplication.App;
import com.example.wushiqiu.zeiotapplication.R;
import com.example.wushiqiu.zeiotapplication.util.DataUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：与 SplashActivity 的自动登录用同一个 Login 请求，成功后保存相同的账号信息并进入主界面
 */
public class LoginActivity extends Activity implements View.OnClickListener {
    private EditText et_account;
    private EditText et_password;
    private Button btn_login;
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_login);
        // The same preference file the other screens read for uid and pwd.
        sp = getSharedPreferences("zeiot", MODE_PRIVATE);
        et_account = (EditText) findViewById(R.id.et_account);
        et_password = (EditText) findViewById(R.id.et_password);
        btn_login = (Button) findViewById(R.id.btn_login);
        btn_login.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_login:
                String account = et_account.getText().toString().trim();
                String pwd = et_password.getText().toString().trim();
                // Inputs are trimmed first, so fields holding only spaces are refused before any
                // request.
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
                    Toast.makeText(this, "账号和密码不能为空", Toast.LENGTH_SHORT).show();
                    break;
                }
                new LoginAsyncTask().execute(account, pwd);
                break;
        }
    }

    class LoginAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {
        @Override
        protected Map<String, Object> doInBackground(String... params) {
            Map<String, Object> data = new HashMap<String, Object>();
            HttpURLConnection conn = null;
            try {
                // uid and pwd travel encoded in the query string; the body written below holds
                // only the raw account text.
                URL url = new URL(App.URL + "/api/YY15/Login?uid=" + URLEncoder.encode(params[0], "UTF-8")
                        + "&pwd=" + URLEncoder.encode(params[1], "UTF-8"));
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(10000);
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setDoInput(true);
                OutputStream os = conn.getOutputStream();
                os.write(params[0].getBytes());
                os.flush();
                os.close();
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    String result = new String(getBytesByInputStream(conn.getInputStream()), "UTF-8");
                    // The JSON arrives wrapped as a quoted string: backslashes go and the first
                    // and last characters are cut, turning a quoted {\"Table\":[...]} into
                    // {"Table":[...]}; an empty text counts as a refused login.
                    String backlogJsonStrTmp = result.replace("\\", "");
                    backlogJsonStrTmp = backlogJsonStrTmp.substring(1, backlogJsonStrTmp.length() - 1);
                    if (TextUtils.isEmpty(backlogJsonStrTmp)) {
                        data.put("result", "failed");
                        return data;
                    }
                    try {
                        // Only the first Table row is used; a missing xmname, id or xmids makes
                        // getString throw, which leaves result unset so neither toast nor jump
                        // follows, while a missing xmid just gives an empty string.
                        JSONArray jsonArray = new JSONObject(backlogJsonStrTmp).getJSONArray("Table");
                        JSONObject obj = jsonArray.getJSONObject(0);
                        String xmid = obj.optString("xmid");
                        data.put("xmid", xmid);
                        data.put("xmname", obj.getString("xmname"));

                        SharedPreferences.Editor editor = sp.edit();
                        editor.putString("username", params[0]);
                        // The value DataUtil.md5 returns is what later requests send as pwd, while
                        // "pwd" keeps the typed text; commit writes synchronously here, so the
                        // data is saved before onPostExecute opens MainActivity.
                        editor.putString("password", DataUtil.md5(params[1]));
                        editor.putString("pwd", params[1]);
                        editor.putString("xmid", xmid);
                        editor.putString("id", obj.getString("id"));
                        editor.putString("ids", obj.getString("xmids"));
                        editor.putBoolean("login", true);
                        editor.commit();
                        data.put("result", "success");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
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
            // No result (network error, non-200 reply or bad JSON) shows nothing; failed means the
            // server sent back an empty text.
            if (!TextUtils.isEmpty((String) stringObjectMap.get("result"))) {
                if (((String) stringObjectMap.get("result")).equals("failed")) {
                    Toast.makeText(LoginActivity.this, "账号或密码错误", Toast.LENGTH_SHORT).show();
                } else if (((String) stringObjectMap.get("result")).equals("success")) {
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    // xmid travels under the plain key "xmid", the project name under a prefixed
                    // key.
                    intent.putExtra("xmid", (String) stringObjectMap.get("xmid"));
                    intent.putExtra("com.wushiqiu.xmname", (String) stringObjectMap.get("xmname"));
                    startActivity(intent);
                    finish();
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
