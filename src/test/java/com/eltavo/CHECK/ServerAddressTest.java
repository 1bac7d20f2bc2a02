/*
 * Robolectric tests of how the login screen gets and changes its server address through
 * SettingActivity, which it opens for a result. answerSetting() plays the user on the setting
 * screen and hands the result back. The callers then check which address was shown and which one
 * ended up in the preferences.
 */
package com.eltavo.CHECK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class ServerAddressTest {
    // 로그인 화면이 연 설정 화면에서 주소를 입력하고 버튼을 눌러 결과를 로그인 화면에 돌려줌, 설정 화면에 보인 주소를 돌려줌
    private static String answerSetting(LoginActivity login, String typed, int button) {
        // Takes the request the login screen made, which must target SettingActivity with request
        // code 101.
        ShadowActivity.IntentForResult request = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(SettingActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(101, request.requestCode);

        // Built from the request's own Intent, so it receives whatever extras the login screen put
        // in it.
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, request.intent).setup().get();
        EditText address = setting.findViewById(R.id.homeAddress);
        String shown = address.getText().toString();
        address.setText(typed);
        setting.findViewById(button).performClick();
        assertTrue(setting.isFinishing());
        // Hands the setting screen's result code and data back to the login screen, as Android
        // does when an activity started for a result finishes.
        shadowOf(login).receiveResult(request.intent, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        return shown;
    }

    @Test
    public void firstStartAsksForAddressAndLogsInThere() throws IOException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With no saved address, the setting screen opens at once and shows server.example; OK
        // stores the stub address, and the next login uses it.
        assertEquals("server.example", answerSetting(login, LoginTest.stubAddress(), R.id.btnOK));
        assertEquals(LoginTest.stubAddress(), LoginTest.shared().getString("ServerAddress", null));

        LoginTest.login(login, "tester", "1234");
        assertEquals(LoginTest.stubAddress(), shadowOf(login).getNextStartedActivity().getStringExtra("ServerAddress"));
    }

    @Test
    public void changeAddressSavesOnOkKeepsOnCancel() {
        LoginActivity login = LoginTest.open("old.example");

        login.findViewById(R.id.btnchangeaddr).performClick();
        assertEquals("old.example", answerSetting(login, "new.example", R.id.btnOK));
        assertEquals("new.example", LoginTest.shared().getString("ServerAddress", null));

        login.findViewById(R.id.btnchangeaddr).performClick();
        // Cancel keeps the stored address even though other text was typed.
        assertEquals("new.example", answerSetting(login, "other.example", R.id.btnCancel));
        assertEquals("new.example", LoginTest.shared().getString("ServerAddress", null));
    }
}
