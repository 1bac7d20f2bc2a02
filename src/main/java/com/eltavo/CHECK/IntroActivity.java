/*
 * Shows a portrait splash screen, then after three seconds opens LoginActivity and finishes
 * itself; leaving the screen earlier ends it and drops the pending jump.
 */
package com.eltavo.CHECK;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;

public class IntroActivity extends Activity {
    /**
     * Kept as a field so onDestroy can remove the delayed task posted in onCreate.
     */
    Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // 인트로 페이지 실행시 화면 세로모드
        setContentView(R.layout.activity_intro);

        handler = new Handler();
        // If the activity is destroyed before 3000 ms pass, onDestroy removes this task, so
        // LoginActivity is not opened.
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

    @Override
    protected void onDestroy() {
        super.onDestroy();

        handler.removeCallbacksAndMessages(null); // 인트로가 닫히면 대기 중인 로그인 화면 이동도 취소
    }
}
