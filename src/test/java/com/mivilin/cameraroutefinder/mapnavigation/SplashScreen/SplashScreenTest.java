/*
 * Checks SplashScreen with all permissions granted and with none. The first test seeds stale
 * flags, reads the version label and the reset preferences, and then steps the main looper past
 * the three-second delay to see the home screen start. The second test lets the delay pass without
 * any grants and denies the request.
 */
package com.mivilin.cameraroutefinder.mapnavigation.SplashScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.mivilin.cameraroutefinder.mapnavigation.Host;
import com.mivilin.cameraroutefinder.mapnavigation.Main.HomeScreenActivity;
import com.mivilin.cameraroutefinder.mapnavigation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Test
    public void showsTheVersionResetsTheFlagsAndAfterThreeSecondsOpensTheHomeScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // Both values are seeded so the asserts can show the launch resetting them: route_status
        // to false, and mode from "boat" to "low_speed".
        app.getSharedPreferences("Route_Draw", Context.MODE_PRIVATE).edit().putBoolean("route_status", true).commit();
        app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putString("mode", "boat").commit();
        Host.grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();

        assertEquals("Version 1.0", ((TextView) splash.findViewById(R.id.vpnu_powered_title)).getText().toString());
        assertFalse(app.getSharedPreferences("Route_Draw", Context.MODE_PRIVATE).getBoolean("route_status", true));
        assertEquals("low_speed", app.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("mode", ""));

        // After 2900 ms, just short of the delay, nothing has started yet. Another 200 ms, 3100 ms
        // in all, passes the delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(HomeScreenActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aDeniedPermissionKeepsTheSplashAndSaysWhy() throws Exception {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // No permissions are granted in this test, so once the delay is over the request is
        // answered by denyPrompt.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        Host.denyPrompt(splash);
        // A denial leaves the splash open and shows the needspermission toast.
        assertFalse(splash.isFinishing());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.needspermission), ShadowToast.getTextOfLatestToast());
    }
}
