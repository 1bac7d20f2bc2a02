/*
 * Launches the app the way a launcher does and checks the intro screen: portrait orientation, a
 * first content child reading CHECK, and a switch to LoginActivity at three seconds.
 */
package com.eltavo.CHECK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    // 안드로이드 런처처럼 매니페스트의 MAIN/LAUNCHER 액티비티로 앱을 시작
    @Test
    public void launcherOpensIntroThenLoginAfterThreeSeconds() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.eltavo.CHECK");
        // Builds whichever class the launch Intent names, so the test follows the manifest rather
        // than naming IntroActivity directly.
        Activity intro = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

        assertTrue(intro instanceof IntroActivity);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, intro.getRequestedOrientation());
        TextView title = (TextView) ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("CHECK", title.getText().toString());

        // The main looper is paused, so time moves only through idleFor; at 2900 ms nothing must
        // have started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(intro).getNextStartedActivity());

        // 100 ms more reaches 3000 ms, when the intro must start LoginActivity and finish itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }
}
