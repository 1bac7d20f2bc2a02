/*
 * Robolectric tests drive LoginActivity through its views against the local stub login server,
 * then check the started Intent, toasts, dialogs and stored preferences. A test first stores a
 * server address with open(), or leaves it unset. click() then types the credentials and presses
 * the login button, and answer() waits for the background request and delivers its result on the
 * main thread; login() does both steps. click() must come before answer(), because it routes the
 * AsyncTask onto the executor that answer() waits on.
 */
package com.eltavo.CHECK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubs.LoginServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Address of the running stub server, null until stubAddress() first starts it; after that
     * each call returns it without starting another server.
     */
    private static String stub;
    // 앱의 로그인 요청(AsyncTask)이 도는 백그라운드 스레드
    private static final ExecutorService network = Executors.newSingleThreadExecutor();

    // stubs/의 대역 서버를 빈 포트에 한 번 띄우고 그 주소("127.0.0.1:포트")를 돌려줌
    static String stubAddress() throws IOException {
        if (stub == null) {
            int port = freePort();
            // main() loads the accounts, starts the HTTP server in the background and returns, so
            // the test goes on while the server keeps answering.
            LoginServer.main(new String[]{String.valueOf(port)});
            stub = "127.0.0.1:" + port;
        }
        return stub;
    }

    /**
     * Binds port 0 so the system picks an unused port, then closes the socket on return, which
     * leaves the port free for a server to bind, or with nothing listening for a failed login.
     */
    static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Preferences file named shared, where the tests store ServerAddress and read back the
     * remembered UserId, UserPwd and CheckSave.
     */
    static SharedPreferences shared() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("shared", Context.MODE_PRIVATE);
    }

    static LoginActivity open(String address) {
        // commit() writes synchronously, so the address is already stored when setup() creates,
        // starts and resumes the new activity.
        shared().edit().putString("ServerAddress", address).commit();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    static void click(LoginActivity activity, String id, String pwd) {
        ((EditText) activity.findViewById(R.id.loginID)).setText(id);
        ((EditText) activity.findViewById(R.id.loginPWD)).setText(pwd);
        // Must come before the click, since the click starts the login AsyncTask, and this makes
        // that task run on the single network thread that answer() later waits on.
        ShadowPausedAsyncTask.overrideExecutor(network);
        activity.findViewById(R.id.btnlogin).performClick();
    }

    static void login(LoginActivity activity, String id, String pwd) {
        click(activity, id, pwd);
        answer();
    }

    // 보낸 로그인 요청이 끝나고 서버 응답이 메인 스레드에 올 때까지 기다림
    static void answer() {
        try {
            // The executor has one thread and runs tasks in order, so get() on this empty task
            // returns only after the login request queued before it has finished.
            network.submit(() -> { }).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Runs the work that the finished request posted to the paused main looper, so its toasts
        // and started activities become visible.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void knownAccountOpensMainWithFreshKey() throws IOException {
        String[] keys = new String[2];
        String[] addresses = {stubAddress(), "http://" + stubAddress()};
        for (int i = 0; i < addresses.length; i++) {
            LoginActivity activity = open(addresses[i]);
            login(activity, "tester", "1234");

            Intent main = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertEquals("tester", main.getStringExtra("UserId"));
            assertEquals("1234", main.getStringExtra("UserPwd"));
            assertEquals("true", main.getStringExtra("LoginStatus"));
            assertEquals(addresses[i], main.getStringExtra("ServerAddress"));
            keys[i] = main.getStringExtra("LoginKey");
            // A key must be 36 hex digits and dashes, the shape of the UUID the stub returns, and
            // the key itself serves as the failure message.
            assertTrue(keys[i], keys[i].matches("[0-9a-f-]{36}"));
        }
        // The stub makes a new UUID for each login, so the two keys must differ.
        assertNotEquals(keys[0], keys[1]);
    }

    @Test
    public void screenDoesNotWaitForServer() throws IOException {
        LoginActivity activity = open(stubAddress());
        click(activity, "tester", "1234");
        // Right after the click no activity has started, because the main looper stays paused
        // until answer() idles it.
        assertNull(shadowOf(activity).getNextStartedActivity());
        answer();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyIdOrPasswordSendsNothing() throws IOException {
        LoginActivity activity = open(stubAddress());
        // A blank ID, then a blank password, must each show the same prompt; a count of 2 shows
        // that the second attempt was also stopped.
        login(activity, "", "1234");
        assertEquals("사용자 정보를 입력해주세요", ShadowToast.getTextOfLatestToast());
        login(activity, "tester", "");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("사용자 정보를 입력해주세요", ShadowToast.getTextOfLatestToast());
        assertNull(activity.servermessage);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void wrongPasswordOrNoServerFails() throws IOException {
        LoginActivity activity = open(stubAddress());
        // A known ID with a wrong password shows the failure toast and then the account-check
        // toast, and the login screen stays open.
        login(activity, "tester", "0000");
        assertTrue(ShadowToast.showedToast("로그인 실패!"));
        assertEquals("계정과 비밀번호를 확인하세요!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());

        ShadowToast.reset();
        // Nothing listens on a port from freePort(), so the connection fails and exactly one
        // failure toast appears.
        LoginActivity noServer = open("127.0.0.1:" + freePort());
        login(noServer, "tester", "1234");
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("로그인 실패!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(noServer).getNextStartedActivity());

        // 첫 실행에서 주소를 넣지 않고 설정 화면을 나옴
        ShadowToast.reset();
        // With no stored address, setup() opens the setting screen; cancelling it with no data
        // leaves the address unset, and the login then ends in the failure toast.
        shared().edit().clear().commit();
        LoginActivity noAddress = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(noAddress).receiveResult(shadowOf(noAddress).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        login(noAddress, "tester", "1234");
        assertEquals("로그인 실패!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(noAddress).getNextStartedActivity());
    }

    @Test
    public void noNetworkShowsAlertAndSendsNothing() throws IOException {
        LoginActivity activity = open(stubAddress());
        assertTrue(activity.isOnline(activity));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, isOnline turns false; the login then opens an alert dialog with
        // the expected title and sends nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(activity.isOnline(activity));

        login(activity, "tester", "1234");
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("알람 메세지", shadowOf(alert).getTitle().toString());
        assertNull(activity.servermessage);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rememberMeFillsNextLoginOrClearsIt() throws IOException {
        // Logging in with the box checked stores the ID, the password and CheckSave as the string
        // "true".
        LoginActivity first = open(stubAddress());
        ((CheckBox) first.findViewById(R.id.checkSave)).setChecked(true);
        login(first, "tester", "1234");
        assertEquals("tester", shared().getString("UserId", null));
        assertEquals("1234", shared().getString("UserPwd", null));
        assertEquals("true", shared().getString("CheckSave", null));

        // Built without open(), so it uses the ServerAddress stored earlier; it must refill both
        // fields and check the box from the saved values.
        ActivityController<LoginActivity> next = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity again = next.get();
        assertEquals("tester", ((EditText) again.findViewById(R.id.loginID)).getText().toString());
        assertEquals("1234", ((EditText) again.findViewById(R.id.loginPWD)).getText().toString());
        CheckBox checkSave = again.findViewById(R.id.checkSave);
        assertTrue(checkSave.isChecked());

        // Logging in with the box unchecked still opens MainActivity but removes all three
        // remembered keys.
        checkSave.setChecked(false);
        login(again, "tester", "1234");
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertFalse(shared().contains("UserId"));
        assertFalse(shared().contains("UserPwd"));
        assertFalse(shared().contains("CheckSave"));

        // 메인 화면에서 로그인 화면으로 돌아오면 입력칸이 비워짐
        next.pause().stop().restart().start().resume();
        assertEquals("", ((EditText) again.findViewById(R.id.loginID)).getText().toString());
        assertEquals("", ((EditText) again.findViewById(R.id.loginPWD)).getText().toString());
    }
}
