/*
 * Logs a user in against a configurable server and hands the result to MainActivity. On start it
 * loads saved credentials and the server address from the "shared" preferences, and it sends the
 * user to SettingActivity (request 101) when no address is stored. The login button checks
 * connectivity and non-empty input. Then sendPostRequest runs an HTTP POST off the main thread,
 * stores the reply in servermessage and runs a callback on the main thread that parses it. When
 * the first '^'-separated field of the reply is OK, the callback stores or clears credentials
 * according to the checkbox and starts MainActivity with the login key.
 */
package com.eltavo.CHECK;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.ClientProtocolException;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LoginActivity extends AppCompatActivity {
    Button loginBtn, setServer;
    EditText loginID, loginPWD;
    CheckBox saveLogin;
    TextView result;
    /**
     * These are filled by load(), and any absent key leaves null. LoginStatus stays "false" until
     * a successful reply sets "true", and it is passed to MainActivity as text.
     */
    String LoginStatus, Server_address, UserID, UserPass, SaveUserInfo;
    /**
     * The raw reply, written by the AsyncTask's onPostExecute and read by the callback right
     * after; null means there was no reply or the request failed.
     */
    String servermessage;
    String[] cutmessage;

    private SharedPreferences appData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);

        // load() replaces this with the "shared" preferences, which every read and write in this
        // class uses.
        appData = getSharedPreferences("appData", MODE_PRIVATE);
        LoginStatus = "false";

        loginID = findViewById(R.id.loginID);
        loginPWD = findViewById(R.id.loginPWD);
        loginBtn = findViewById(R.id.btnlogin);
        saveLogin = findViewById(R.id.checkSave);
        setServer = findViewById(R.id.btnchangeaddr);

        // Must run before the checks below, which read Server_address and SaveUserInfo.
        load();

        // 서버 주소를 입력해야한다면 주소 입력 페이지로 이동
        if (TextUtils.isEmpty(Server_address)) {
            Log.d("LoginActivity", "주소 글자 길이는 0");
            Intent SetActivity = new Intent(getApplicationContext(), SettingActivity.class);
            startActivityForResult(SetActivity, 101);
        }

        // 로그인 정보 저장한다고 했으면 로그인 정보 입력해주기
        if (Objects.equals(SaveUserInfo, "true")) {
            loginID.setText(UserID);
            loginPWD.setText(UserPass);
            saveLogin.setChecked(true);
        }

        // 로그인 기능 버튼
        loginBtn.setOnClickListener(v -> {
            ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetwork exists from API 23 (M); older devices skip this check and go
            // straight to input validation.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                Network mNetwork = cm.getActiveNetwork();
                // null means there is no default network; the dialog's button only dismisses it,
                // and the handler returns without sending anything.
                if(mNetwork == null)
                {
                    Log.d("Debug", "Check to Internet...");
                    new AlertDialog.Builder(this)
                            .setTitle("알람 메세지")
                            .setMessage("인터넷 연결에 문제가 있습니다.!\n\n확인 후 로그인 해 주세요!\n\n")
                            .setNeutralButton("닫기", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                    return;
                }
            }

            // 로그인 정보 아이디, 패스워드 없음
            if (TextUtils.isEmpty(loginID.getText().toString())) {
                Log.d("loginBtn", "로그인정보 - 아이디 없음");
                Toast.makeText(this, "사용자 정보를 입력해주세요", Toast.LENGTH_SHORT).show();
                return;
            } else if (TextUtils.isEmpty(loginPWD.getText().toString())) {
                Log.d("loginBtn", "로그인정보 - 패스워드 없음");
                Toast.makeText(this, "사용자 정보를 입력해주세요", Toast.LENGTH_SHORT).show();
                return;
            }

            //로그인 보내기, 받기 기능 동작
            sendPostRequest(loginID.getText().toString(), loginPWD.getText().toString(), () -> {

                // 서버 응답이 없으면 로그인 실패로 처리
                if (servermessage == null) {
                    Toast.makeText(getApplicationContext(), "로그인 실패!", Toast.LENGTH_SHORT).show();
                    return;
                }

                // 받은 메시지 정리
                // 주소와 로그인 정보만 사용하기 때문에 구분자 '^'로 문장을 자르고 괄호를 제거함
                cutmessage = servermessage.split("\\^");
                for (int i = 0; i < cutmessage.length; i++) {
                    if(cutmessage[i].contains("["))
                    {
                        cutmessage[i] = cutmessage[i].replace("[","");
                    }
                    else if (cutmessage[i].contains("]"))
                    {
                        cutmessage[i] = cutmessage[i].replace("]","");
                    }

                    Log.d("Debug", "cutmessage[ "+i+" ] = " + cutmessage[i]);
                }

                // 로그인 실패인지 성공 여부
                if (!cutmessage[0].equals("OK")) {
                    Toast.makeText(getApplicationContext(), "로그인 실패!", Toast.LENGTH_SHORT).show();
                    Toast.makeText(getApplicationContext(), "계정과 비밀번호를 확인하세요!", Toast.LENGTH_SHORT).show();
                } else {
                    LoginStatus = "true";

                    // 로그인 정보를 저장한다고 했으면 아이디와 패스워드 저장해 놓기
                    if (saveLogin.isChecked()) {
                        save();
                    } else {
                        clearAppData();
                    }

                    // 인텐트 이용해서 로그인정보와 서버 주소를 로그인액티비티에서 메인액티비티로 넘기기
                    Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                    intent.putExtra("UserId", loginID.getText().toString());
                    intent.putExtra("UserPwd", loginPWD.getText().toString());

                    intent.putExtra("LoginStatus", LoginStatus);
                    intent.putExtra("ServerAddress", Server_address);
                    intent.putExtra("LoginKey", cutmessage[1]);

                    startActivity(intent);

                }
            });


        });

        // Reuses request code 101, so the same onActivityResult branch stores the address chosen
        // here.
        setServer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
                startActivityForResult(intent, 101);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK saves; a cancelled or back-pressed SettingActivity leaves the address as
        // it was. With OK but no data, the current Server_address is saved again.
        if (requestCode == 101)
        {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    Server_address = data.getStringExtra("ServerAddress");
                }

                save_server();
            }
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        //onResume() 다음 실행

        //로그인 정보 저장하지 않았을때, 메인 화면에 있다가 다시 로그인화면으로 왔을때 실행
        if (!saveLogin.isChecked()) {
            loginID.getText().clear();
            loginPWD.getText().clear();
        }
    }

    // 정보를 보내고 받기위한 코드

    // http를 이용한 로그인 코드
    // 서버 응답이 오면 메인 스레드에서 done 실행
    private void sendPostRequest(String id, String pass, Runnable done) {
        // A local class so it can read Server_address and the done callback; doInBackground runs
        // off the main thread and onPostExecute runs on it.
        class SendPostReqAsyncTask extends AsyncTask<String, Void, String> {
            @Override
            protected String doInBackground(String... params) {
                String paramId = params[0];
                String paramPass = params[1];
                Log.d("Debug", "id=" + paramId);
                // 서버 주소가 없으면 보내지 않고 로그인 실패로 처리
                if (Server_address == null) {
                    return null;
                }
                HttpClient client = new DefaultHttpClient();
                HttpPost post;

                // 서버 주소에 http가 붙어 있는가 아닌가 체크
                if (Server_address.contains("http")) {
                    Log.d("Debug", "http 문자열이 있습니다.");
                    post = new HttpPost(Server_address + "/main/app.php?cmd=cmes&act=login&type=&call=PID" + URLEncoder.encode("^" + paramId + "^" + paramPass + "^1^a111"));
                } else {
                    Log.d("Debug", "http 문자열이 없습니다.");
                    post = new HttpPost("http://" + Server_address + "/main/app.php?cmd=cmes&act=login&type=&call=PID" + URLEncoder.encode("^" + paramId + "^" + paramPass + "^1^a111"));
                }
                Log.e("post", post.getMethod() + " " + post.getURI().getHost() + post.getURI().getPath());

                // The same id and password are also sent as the form fields id and pwd in the POST
                // body.
                BasicNameValuePair id_bNVP = new BasicNameValuePair("id", paramId);
                BasicNameValuePair pwd_bNVP = new BasicNameValuePair("pwd", paramPass);
                List<NameValuePair> params2 = new ArrayList<NameValuePair>();
                params2.add(id_bNVP);
                params2.add(pwd_bNVP);
                try {
                    //캐스팅 : NameValuePair를 상속받는 클래스 BasicNameValuePair로
                    //HttpEntity 사용
                    //그상태로 두면 한글이 깨짐
                    //UTF-8을 이용해서 한글깨지지 않도록 함.
                    post.setEntity(new UrlEncodedFormEntity(params2, "UTF-8"));
                    try {
                        HttpResponse httpRespone = client.execute(post);
                        //HttpEntity getEntity() 메소드 이용해서 응답으로 받아오는 데이터 받기
                        //entity.getContent() 가 실제 내용을 가져온다.
                        //HttpEntity : 응답으로 받는 데이터에 대한 정보를 가진 객체
                        InputStream inputStream = httpRespone.getEntity().getContent();
                        //스트림 형태로 데이터들이 넘어오므로 한번에 읽어
                        //한 문장으로 뭉쳐
                        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                        BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                        StringBuilder stringBuilder = new StringBuilder();
                        String bufferedStrChunk = null;
                        // readLine drops line breaks, so a multi-line body comes back as one
                        // string with its lines run together.
                        while ((bufferedStrChunk = bufferedReader.readLine()) != null) {
                            stringBuilder.append(bufferedStrChunk);
                        }
                        //한 문장으로 만든 데이터 받기
                        Log.e("서버에서 온 : ", stringBuilder.toString());
                        return stringBuilder.toString();

                    } catch (ClientProtocolException cpe) {
                        // 에러가 나면 어느 에러인지 찾기
                        Log.e("Client", "First Exception caz of HttpResponse : " + cpe);
                        cpe.printStackTrace();
                        return null;
                    } catch (IOException ioe) {
                        Log.e("IOE", "Second Exception caz of HttpResponse : " + ioe);
                        ioe.printStackTrace();
                        return null;
                    } finally {
                        // 응답을 다 읽었으면 연결을 닫음
                        client.getConnectionManager().shutdown();
                    }
                } catch (UnsupportedEncodingException e) {
                    Log.v("Un", "An Exception : " + e);
                    e.printStackTrace();
                }

                // Reached only after an encoding failure; like the other failures, it yields null.
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // Set before done runs, so the callback sees this request's reply.
                servermessage = result;
                done.run();
            }
        }

        SendPostReqAsyncTask sendPostReqAsyncTask = new SendPostReqAsyncTask();
        sendPostReqAsyncTask.execute(id, pass);
    }

    //저장된 값을 불러오는 함수
    private void load() {
        // Missing keys come back null, which the checks in onCreate treat as unset.
        appData = getSharedPreferences("shared", MODE_PRIVATE);
        Log.e("load", "로 들어옴");
        UserID = appData.getString("UserId", null);
        UserPass = appData.getString("UserPwd", null);
        SaveUserInfo = appData.getString("CheckSave", null);
        Server_address = appData.getString("ServerAddress", null);
    }

    //값(Key Data)를 저장하는 함수
    private void save() {
        appData = getSharedPreferences("shared", MODE_PRIVATE);
        SharedPreferences.Editor editor = appData.edit();
        editor.putString("UserId", loginID.getText().toString());   //입력한 값을
        editor.putString("UserPwd", loginPWD.getText().toString());
        // Writes CheckSave only when the box is checked; the login flow calls save() only in that
        // case, so there it always stores "true".
        if (saveLogin.isChecked()) {
            editor.putString("CheckSave", "true");
        }
        editor.apply();
    }

    private void save_server() {
        appData = getSharedPreferences("shared", MODE_PRIVATE);
        SharedPreferences.Editor editor = appData.edit();
        // Stored under its own key, so clearAppData leaves it in place.
        editor.putString("ServerAddress", Server_address);
        editor.apply();
    }

    //로그인 값을 초기화 하는 함수
    public void clearAppData() {
        appData = getSharedPreferences("shared", MODE_PRIVATE); // application data 이름
        SharedPreferences.Editor editor = appData.edit();
        editor.remove("UserId");
        editor.remove("UserPwd");
        editor.remove("CheckSave");
        editor.apply();
    }

    /**
     * Uses the older NetworkInfo API; returns true only when an active network exists and reports
     * connected.
     */
    public boolean isOnline(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

}
