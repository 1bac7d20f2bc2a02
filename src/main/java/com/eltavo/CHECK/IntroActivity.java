package com.eltavo.CHECK;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;

public class IntroActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 인트로 페이지 실행시 화면 세로모드
        setContentView(R.layout.activity_intro);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent myintent = new Intent(getApplicationContext(), LoginActivity.class);
                startActivity(myintent);
                finish();
            }
        }, 3000); // 간격시간
    }

    @Override
    protected void onPause() {
        super.onPause();

        finish();
    }
}
