/*
 * Drives LandingActivity under Robolectric through three paths: a launch with every permission
 * granted, a launch where the permission request is denied, and the language picker. Each test
 * builds the activity with setup(), which runs it through create, start and resume. It then reads
 * views, shared preferences, started intents and toasts to check the result. The "Route_Draw" and
 * "Settings" preference files are shared with the activity, so values written before setup() are
 * what it finds at launch.
 */
package com.mivilin.cameraroutefinder.mapnavigation.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mivilin.cameraroutefinder.mapnavigation.Host;
import com.mivilin.cameraroutefinder.mapnavigation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LandingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These five permissions are granted through Host before launch in the first test. The second
     * test grants the same array again before its retry.
     */
    private static final String[] ASKED = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET};

    @Test
    public void showsTheVersionResetsTheFlagsAndOpensTheHomeScreenOnceEverythingIsGranted() {
        // Both values are seeded with something other than the expected result. The asserts below
        // can then show that the launch overwrites them: route_status becomes false and mode
        // becomes "low_speed".
        app.getSharedPreferences("Route_Draw", Context.MODE_PRIVATE).edit().putBoolean("route_status", true).commit();
        app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putString("mode", "flying").commit();
        Host.grant(ASKED);
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();

        assertEquals("V (1.0)", ((TextView) landing.findViewById(R.id.version)).getText().toString());
        // The default of true makes this assert fail if the key were removed instead of being
        // reset to false.
        assertFalse(app.getSharedPreferences("Route_Draw", Context.MODE_PRIVATE).getBoolean("route_status", true));
        assertEquals("low_speed", app.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("mode", ""));

        // With everything granted, one click is enough: the next started activity is the home
        // screen, and the landing activity finishes.
        landing.findViewById(R.id.btn_start_app).performClick();
        Intent home = shadowOf(landing).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(landing.isFinishing());
    }

    @Test
    public void aDeniedPermissionKeepsTheLandingScreenAndStartCanBeTappedAgain() throws Exception {
        LandingActivity landing = Robolectric.buildActivity(LandingActivity.class).setup().get();
        landing.findViewById(R.id.btn_start_app).performClick();
        // The click raises the permission request, and Host.denyPrompt answers it with a denial.
        Host.denyPrompt(landing);
        // Drains every started intent, and each one must be the system permission request. A
        // denial therefore starts neither the home screen nor anything else.
        for (Intent next; (next = shadowOf(landing).getNextStartedActivity()) != null; ) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next.getAction());
        }
        assertFalse(landing.isFinishing());
        assertEquals(app.getString(R.string.needspermission), ShadowToast.getTextOfLatestToast());
        // The start button stays enabled after a denial, which is what lets the second click below
        // run the flow again.
        assertTrue(landing.findViewById(R.id.btn_start_app).isEnabled());

        // Granting afterwards and clicking again reaches the home screen without rebuilding the
        // activity.
        Host.grant(ASKED);
        landing.findViewById(R.id.btn_start_app).performClick();
        assertEquals(HomeScreenActivity.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theLanguagePopupListsEightLanguagesAndAPickSwitchesTheLocaleAndTheTexts() {
        ActivityController<LandingActivity> controller = Robolectric.buildActivity(LandingActivity.class).setup();
        controller.get().findViewById(R.id.btn_lang).performClick();
        // The popup is read from the application shadow as the latest popup window shown, which
        // here is the language list.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        View list = popup.getContentView();
        // Each of the eight names appears as the list shows it, in its own script. The message
        // argument names the missing one when an assert fails.
        for (String language : new String[]{"English", "العربية", "اردو", "हिंदी", "Español", "Português", "Deutsche", "français"}) {
            assertTrue(language, Host.withText(list, language) != null);
        }
        // black titles on the white popup
        assertEquals(Color.WHITE, ((ColorDrawable) popup.getBackground()).getColor());
        assertEquals(Color.BLACK, ((TextView) Host.withText(list, "English")).getCurrentTextColor());
        // Picking Español dismisses the popup and stores "es" as the activity's current language.
        // It also sets "es" as the first locale of the application configuration.
        Host.withText(list, "Español").performClick();
        assertFalse(popup.isShowing());
        assertEquals("es", controller.get().getCurrentLanguage());
        assertEquals("es", app.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // A fresh activity built after the pick shows Spanish resources, here "INICIAR" on the
        // start button. Picking English at the end puts the application locale back to "en".
        LandingActivity again = Robolectric.buildActivity(LandingActivity.class).setup().get();
        assertEquals("INICIAR", ((TextView) again.findViewById(R.id.btn_start_app)).getText().toString());
        again.findViewById(R.id.btn_lang).performClick();
        Host.withText(shadowOf(app).getLatestPopupWindow().getContentView(), "English").performClick();
        assertEquals("en", app.getResources().getConfiguration().getLocales().get(0).getLanguage());
    }
}
