/*
 * Lets the user edit the server address and returns it to the caller as the "ServerAddress" extra.
 * It reads the stored value from the "shared" preferences but never writes them, leaving storage
 * to the caller.
 */
package com.eltavo.CHECK;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

public class SettingActivity extends AppCompatActivity {
    Button buttonOk, buttonCancel;
    EditText setaddress;
    String WebHomeAdderess;

    private SharedPreferences appData;

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The layout is set in onPostCreate, which runs after onCreate and onStart, so views exist
        // only from here on.
        setContentView(R.layout.activity_setting);

        setaddress = findViewById(R.id.homeAddress);
        buttonOk = findViewById(R.id.btnOK);
        buttonCancel = findViewById(R.id.btnCancel);

        load();

        // 초기 저장된 주소 없을때 그냥 기본 서버 주소
        if (!TextUtils.isEmpty(WebHomeAdderess)) {
            setaddress.setText(WebHomeAdderess);
        } else {
            setaddress.setText("server.example");
        }

        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Debug", "설정 저장");
                Intent intent = new Intent();
                intent.putExtra("ServerAddress", setaddress.getText().toString());
                // The text is returned as typed, even if empty; LoginActivity saves whatever
                // arrives with RESULT_OK.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("Debug", "설정 취소");
                Intent intent = new Intent();
                // RESULT_CANCELED makes LoginActivity keep its current address.
                setResult(RESULT_CANCELED, intent);
                finish();
            }
        });

    }

    private void load() {
        appData = getSharedPreferences("shared", MODE_PRIVATE);
        Log.e("SettingActivity load", "로 들어옴");

        WebHomeAdderess = appData.getString("ServerAddress", null);
    }
}
