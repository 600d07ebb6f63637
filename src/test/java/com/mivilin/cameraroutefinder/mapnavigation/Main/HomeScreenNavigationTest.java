/*
 * Robolectric tests of what the home screen starts and shows when the user acts. These cover the
 * start-tracking confirmation and its network checks, each navigation drawer item, exit, the back
 * key, and opening the tracking screen at once when a stored track is not off. The "internet"
 * preferences hold the first-run flag ("check for maps") and the offline choice ("without
 * internet"), and the tests read and set them directly. Started activities are read back from
 * Robolectric's queue of started intents. Chooser intents are unwrapped to the intent they carry.
 */
package com.mivilin.cameraroutefinder.mapnavigation.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.mivilin.cameraroutefinder.mapnavigation.CameraRouteFinder.CameraRouteFinder;
import com.mivilin.cameraroutefinder.mapnavigation.History.history;
import com.mivilin.cameraroutefinder.mapnavigation.Host;
import com.mivilin.cameraroutefinder.mapnavigation.NewGpsServicePackge.NewGpsServices;
import com.mivilin.cameraroutefinder.mapnavigation.R;
import com.mivilin.cameraroutefinder.mapnavigation.Settings.setting;
import com.mivilin.cameraroutefinder.mapnavigation.StartTracking.MapsActivityForMaps;
import com.mivilin.cameraroutefinder.mapnavigation.StartTracking.ServiceGPS;
import com.mivilin.cameraroutefinder.mapnavigation.database.TrackDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import tips.TipsFragment;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.mivilin.cameraroutefinder.mapnavigation")
public class HomeScreenNavigationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Named preferences file shared with the activity, so the tests see the same values the screen
     * writes.
     */
    private final SharedPreferences internet = app.getSharedPreferences("internet", Context.MODE_PRIVATE);

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sends a fix, taps the track button and confirms. It returns the newest dialog, which is a
     * network dialog if the confirmation opened one.
     */
    private AlertDialog confirmTracking(HomeScreenActivity home) {
        Host.fix(31.5, 74.3, 0f, 100, 0f);
        home.findViewById(R.id.track_menu_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void assertTrackingOpened(HomeScreenActivity home, boolean withoutInternet) {
        // The tracking screen must receive the last fix as lat and long.
        Intent tracking = shadowOf(home).getNextStartedActivity();
        assertEquals(MapsActivityForMaps.class.getName(), tracking.getComponent().getClassName());
        assertEquals(31.5, tracking.getDoubleExtra("lat", 0), 1e-9);
        assertEquals(74.3, tracking.getDoubleExtra("long", 0), 1e-9);
        // Each default is the opposite of the expected value, so an extra or key that was never
        // written makes the check fail.
        assertFalse(tracking.getBooleanExtra("isfromShare", true));
        assertEquals(withoutInternet, internet.getBoolean("without internet", !withoutInternet));
        assertTrue(home.isFinishing());
    }

    @Test
    public void startTrackingConfirmsAndOpensTheTrackingScreen() {
        HomeScreenActivity home = Host.startHome("km/h");
        confirmTracking(home);
        assertTrue(internet.getBoolean("check for maps", false));
        assertTrackingOpened(home, false);
    }

    @Test
    public void theNetworkChecksOfTheFirstAndLaterRuns() {
        // Going offline before the first run makes the first-run path show a plain needs-internet
        // message and start nothing.
        Host.offline();
        HomeScreenActivity first = Host.startHome("km/h");
        AlertDialog needInternet = confirmTracking(first);
        assertEquals("This feature needs an internet connection.", ((TextView) needInternet.findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(first).getNextStartedActivity());

        // With the first-run flag set, an offline start offers the "No Internet Connection"
        // dialog. Its negative button goes on to tracking and stores "without internet" as true.
        internet.edit().putBoolean("check for maps", true).commit();
        HomeScreenActivity later = Host.startHome("km/h");
        AlertDialog noInternet = confirmTracking(later);
        assertTrue(Host.withText(noInternet.getWindow().getDecorView(), "No Internet Connection") != null);
        noInternet.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrackingOpened(later, true);
    }

    private HomeScreenActivity pick(HomeScreenActivity home, int item) {
        // Calls the drawer callback directly with the menu item, then runs the main looper so any
        // dialog or fragment it opens is in place.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(item));
        idle();
        return home;
    }

    private Intent next(HomeScreenActivity home) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        // The share, more, rate and feedback items may be wrapped in ACTION_CHOOSER. The wrapped
        // intent in EXTRA_INTENT is the one checked.
        return Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
    }

    @Test
    public void eachDrawerItemDoesWhatItsBranchSays() {
        HomeScreenActivity home = Host.startHome("km/h");
        // The Camera Route Finder item sends the last location, so a fix comes before any item is
        // picked.
        Host.fix(31.5, 74.3, 0f, 100, 0f);
        assertEquals(setting.class.getName(), next(pick(home, R.id.settings)).getComponent().getClassName());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), next(pick(home, R.id.rate)).getDataString());
        assertTrue(next(pick(home, R.id.share)).getStringExtra(Intent.EXTRA_TEXT).contains("Camera Route Finder"));
        assertEquals(Intent.ACTION_VIEW, next(pick(home, R.id.more)).getAction());
        assertEquals(HomeScreenActivity.feedbackEmail, next(pick(home, R.id.feedback)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        pick(home, R.id.privacy);
        View privacy = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        assertTrue(Host.withText(privacy, "PRIVACY POLICY") != null);
        pick(home, R.id.termofuse);
        assertTrue(Host.withText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "TERMS OF USE") != null);

        pick(home, R.id.help);
        // Help puts a TipsFragment into the same container the instrument panel uses and sets the
        // title to "Help".
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.meters_fragment) instanceof TipsFragment);
        assertEquals("Help", home.getSupportActionBar().getTitle());

        assertEquals(history.class.getName(), next(pick(home, R.id.history)).getComponent().getClassName());
        Intent export = next(pick(home, R.id.export_file));
        assertEquals(history.class.getName(), export.getComponent().getClassName());
        // Export opens the same history screen as History, with isExport set to true.
        assertTrue(export.getBooleanExtra("isExport", false));
        Intent crf = next(pick(home, R.id.menu_crf));
        assertEquals(CameraRouteFinder.class.getName(), crf.getComponent().getClassName());
        assertEquals(31.5, crf.getDoubleExtra("lat", 0), 1e-9);

        pick(home, R.id.import_file);
        boolean chooserShown = false;
        // The import item shows an AlertDialog whose list is backed by a DirAdapter, which counts
        // as the file chooser.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            chooserShown |= dialog instanceof AlertDialog && ((AlertDialog) dialog).getListView() != null
                    && ((AlertDialog) dialog).getListView().getAdapter() instanceof filechooser.DirAdapter;
        }
        assertTrue(chooserShown);
    }

    @Test
    public void exitTurnsTheTrackOffStopsTheServicesAndReturnsToLanding() {
        HomeScreenActivity home = Host.startHome("km/h");
        TrackDao tracks = new TrackDao(app);
        // The track id has to be stored under "mytrack" for exit to find the track and turn it
        // off.
        long id = tracks.insertTrack("1", "1");
        app.getSharedPreferences("mytrack", Context.MODE_PRIVATE).edit().putLong("id", id).commit();
        pick(home, R.id.itemViewexit);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("off", tracks.getTrackStatus((int) id));
        assertEquals("off", app.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("stats", ""));
        // The stopped-service queue is read in order, so ServiceGPS must be stopped before
        // NewGpsServices.
        assertEquals(ServiceGPS.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(NewGpsServices.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent landing = null;
        // Reads to the end of the started-activity queue. The last intent started must be the
        // landing screen.
        for (Intent started; (started = shadowOf(home).getNextStartedActivity()) != null; ) {
            landing = started;
        }
        assertEquals(LandingActivity.class.getName(), landing.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void backClosesTheDrawerThenAPanelThenAsksToExit() {
        HomeScreenActivity home = Host.startHome("km/h");
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
        idle();
        home.onBackPressed();
        idle();
        assertFalse(drawer.isDrawerOpen(Gravity.START));

        // With the drawer already closed, the next back pops the open panel, clearing the back
        // stack and restoring the Speedometer title.
        home.findViewById(R.id.meters).performClick();
        idle();
        home.onBackPressed();
        idle();
        assertEquals(0, home.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Speedometer", home.getSupportActionBar().getTitle());

        // With nothing left to close, back asks "Do you want to exit?" and leaves the activity
        // running.
        home.onBackPressed();
        assertTrue(Host.withText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "Do you want to exit?") != null);
        assertFalse(home.isFinishing());
    }

    @Test
    public void aTrackThatIsNotOffSendsTheUserToTheTrackingScreen() {
        long id = new TrackDao(app).insertTrack("1", "1");
        // A suspended track counts as not off, so when the screen starts it opens the tracking
        // screen and finishes itself.
        new TrackDao(app).setTrackStatusSuspended((int) id);
        app.getSharedPreferences("mytrack", Context.MODE_PRIVATE).edit().putLong("id", id).commit();
        HomeScreenActivity home = Host.startHome("km/h");
        assertEquals(MapsActivityForMaps.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
