/*
 * Runs MapsActivityForMaps and the NewGpsServices location service together under Robolectric. The
 * open helper launches the activity the way the app does: it grants permissions, builds the
 * landing activity first so that its preference resets apply, then starts the tracking activity
 * with a start position and idles the main looper. service() starts the service from the intent
 * the activity issued, and Host.fix then delivers fixes that reach whatever is listening. The
 * track id is read back from the "mytrack" preferences, and its status, points and waiting times
 * come from TrackDao. The tests cover the notification, error handling, lifecycle, map drawing,
 * instrument figures, stopping, and continuing or replacing a suspended track.
 */
package com.mivilin.cameraroutefinder.mapnavigation.StartTracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.mivilin.cameraroutefinder.mapnavigation.History.Maps_show_path;
import com.mivilin.cameraroutefinder.mapnavigation.DeviceGeocoder;
import com.mivilin.cameraroutefinder.mapnavigation.Host;
import com.mivilin.cameraroutefinder.mapnavigation.Main.HomeScreenActivity;
import com.mivilin.cameraroutefinder.mapnavigation.Main.LandingActivity;
import com.mivilin.cameraroutefinder.mapnavigation.NewGpsServicePackge.GpsFix;
import com.mivilin.cameraroutefinder.mapnavigation.NewGpsServicePackge.NewGpsServices;
import com.mivilin.cameraroutefinder.mapnavigation.NewGpsServicePackge.TimeRecord;
import com.mivilin.cameraroutefinder.mapnavigation.R;
import com.mivilin.cameraroutefinder.mapnavigation.Target30LocationManager;
import com.mivilin.cameraroutefinder.mapnavigation.database.TrackDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Instrumenting the app package lets its System time calls follow ShadowSystemClock, which the
 * tests advance between stored points.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.mivilin.cameraroutefinder.mapnavigation")
public class MapsActivityForMapsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Opened on the application context and used only to read what the activity and service store.
     */
    private final TrackDao tracks = new TrackDao(app);

    /** Launched as the home screen launches it, after the landing screen. */
    private ActivityController<MapsActivityForMaps> open() {
        Host.grant(Host.ALL_PERMISSIONS);
        Robolectric.buildActivity(LandingActivity.class).setup();
        // The start position 31.5, 74.3 matches the first fix most tests deliver.
        Intent intent = new Intent(app, MapsActivityForMaps.class).putExtra("isfromShare", false).putExtra("lat", 31.5).putExtra("long", 74.3);
        ActivityController<MapsActivityForMaps> controller = Robolectric.buildActivity(MapsActivityForMaps.class, intent).setup();
        // Idles for 1600 ms before any test touches the activity; the new-track test idles the
        // same amount after its dialog choice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        return controller;
    }

    /** Android starts the service the activity asked for. */
    private NewGpsServices service() {
        // Robolectric records startService without running the service, so the service is built by
        // hand from that same intent. The assert fails if something else was started first.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(NewGpsServices.class.getName(), start.getComponent().getClassName());
        return Robolectric.buildService(NewGpsServices.class, start).create().startCommand(0, 1).get();
    }

    private int trackId() {
        // The long id is narrowed to int for TrackDao, and -1 comes back when no id was stored.
        return (int) app.getSharedPreferences("mytrack", Context.MODE_PRIVATE).getLong("id", -1);
    }

    private String text(MapsActivityForMaps tracking, int id) {
        return ((TextView) tracking.findViewById(id)).getText().toString();
    }

    /**
     * Runs only the main-looper tasks that are already due, without moving the clock as the
     * idleFor calls do.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewTrackRunsTheServiceInTheForegroundWithTheSpeedInItsNotification() {
        open();
        // Opening creates a track whose status is "on" before any fix arrives.
        assertEquals("on", tracks.getTrackStatus(trackId()));
        NewGpsServices service = service();
        assertEquals("Using GPS services to find locations", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText());
        Host.fix(31.5, 74.3, 10f, 100, 90f);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A 10 m/s fix changes the notification to "Speed: 36" (10 x 3.6 km/h), posted under the
        // notification id and channel that both come from R.string.noti_id.
        assertEquals("Speed: 36", shadowOf(shadowOf(notifications).getNotification(R.string.noti_id)).getContentText());
        assertEquals(app.getString(R.string.noti_id), shadowOf(notifications).getNotification(R.string.noti_id).getChannelId());
    }

    @Test
    public void withoutLocationPermissionTheServiceStillGoesToTheForegroundAndStopsCleanly() {
        // The service is built with no activity and no start intent, and this test grants no
        // permissions. Creating it still posts the foreground notification, and destroying it
        // leaves the foreground.
        ServiceController<NewGpsServices> controller = Robolectric.buildService(NewGpsServices.class).create();
        assertEquals("Using GPS services to find locations", shadowOf(shadowOf(controller.get()).getLastForegroundNotification()).getContentText());
        controller.destroy();
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
    }

    @Test
    public void anUncaughtErrorSuspendsTheTrackAndIsHandedOnAndDestroyEndsTheThreads() throws Exception {
        List<Throwable> handedOn = new ArrayList<>();
        // Installed before open(), so the handler the activity finds already in place is this one.
        // The end of the test checks that it is restored.
        Thread.UncaughtExceptionHandler before = (thread, error) -> handedOn.add(error);
        Thread.setDefaultUncaughtExceptionHandler(before);
        ActivityController<MapsActivityForMaps> controller = open();
        MapsActivityForMaps tracking = controller.get();
        RuntimeException error = new RuntimeException("broken");
        // Calling the activity's handler directly marks the track "suspend" and passes the same
        // error on to the previous handler.
        tracking.uncaughtException(Thread.currentThread(), error);
        assertEquals("suspend", tracks.getTrackStatus(trackId()));
        assertEquals(Collections.singletonList(error), handedOn);

        // After destroy, both worker threads must end within 3 s each, and the earlier default
        // handler must be back.
        controller.pause().stop().destroy();
        for (Thread thread : new Thread[]{tracking.idleWatcher, tracking.clockThread}) {
            thread.join(3000);
            assertFalse(thread.isAlive());
        }
        assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void aPauseReleasesTheGpsStatusListenerAndTheResumeRestartsTheCompass() {
        // Called before open(), so the compass checks below see the registration made on the first
        // resume.
        Host.compass();
        ActivityController<MapsActivityForMaps> controller = open();
        // Shadow.extract returns the app's own Target30LocationManager shadow, which exposes the
        // registered GPS status listeners.
        Target30LocationManager locations = Shadow.extract(app.getSystemService(Context.LOCATION_SERVICE));
        assertTrue(locations.getGpsStatusListeners().contains(controller.get()));
        assertTrue(Host.compassListening());
        // Pausing unregisters the activity from both the GPS status and the compass. Resuming
        // registers only the compass again, which is all that is checked.
        controller.pause();
        assertFalse(locations.getGpsStatusListeners().contains(controller.get()));
        assertFalse(Host.compassListening());
        controller.resume();
        assertTrue(Host.compassListening());
    }

    @Test
    public void outInOpenCountryThePointKeepsTheCitySavedLast() {
        MapsActivityForMaps tracking = open().get();
        service();
        Host.fix(31.5, 74.3, 10f, 100, 90f);
        // The first stored point saves the locality the geocoder returned as "city" in the
        // activity's own preferences.
        assertEquals("Karachi", tracking.getPreferences(Context.MODE_PRIVATE).getString("city", ""));
        // A null locality makes the next point one with no city. Because locality is static, the
        // finally block restores it even if the fix throws.
        DeviceGeocoder.locality = null;
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        try {
            Host.fix(31.5, 74.31, 10f, 100, 90f);
        } finally {
            DeviceGeocoder.locality = "Karachi";
        }
        // The second point is still counted, and the saved city stays "Karachi" instead of being
        // cleared.
        assertEquals("Runtime Markers 2", text(tracking, R.id.trackcounter));
        assertEquals("Karachi", tracking.getPreferences(Context.MODE_PRIVATE).getString("city", ""));
    }

    @Test
    public void eachStoredPointExtendsTheLiveMapWithTheStartThenSpeedMarkers() {
        MapsActivityForMaps tracking = open().get();
        service();
        Host.fix(31.5, 74.3, 10f, 100, 90f);
        GoogleMap map = tracking.map;
        // The first point is marked "Starting Point" at its own position.
        assertTrue(map.getMarkers().stream().anyMatch(m -> "Starting Point".equals(m.getTitle()) && m.getPosition().equals(new LatLng(31.5, 74.3))));
        assertEquals("Runtime Markers 1", text(tracking, R.id.trackcounter));
        assertEquals("Urban", text(tracking, R.id.drivingmode));

        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        Host.fix(31.5, 74.31, 10f, 100, 90f);
        assertEquals("Runtime Markers 2", text(tracking, R.id.trackcounter));
        // Later points get a flat arrow marker titled with the speed, here 10 m/s as 36.0 km/h.
        Marker arrow = map.getMarkers().stream().filter(m -> "Speed 36.0".equals(m.getTitle())).findFirst().get();
        assertTrue(arrow.isFlat());
        assertEquals("Rural", text(tracking, R.id.drivingmode));
        com.google.android.gms.maps.model.Polyline live = map.getPolylines().get(map.getPolylines().size() - 1);
        assertEquals(new LatLng(31.5, 74.31), live.getPoints().get(live.getPoints().size() - 1));
        assertEquals(tracking.getResources().getColor(R.color.seagreen), live.getColor());
        // 0.01 degrees of longitude at latitude 31.5 is about 111.3 km x cos 31.5 x 0.01, roughly
        // 0.95 km, and that is the value the last distance entry holds.
        assertEquals(0.95, tracking.distances.get(tracking.distances.size() - 1), 0.01);
        assertEquals(2, tracks.getTrackPoints(trackId()).size());

        // the arrow art points down: an eastward leg turns it by 270, live and in the replay alike
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        Host.fix(31.5, 74.32, 10f, 100, 90f);
        // The replay screen is opened on the same track id after a third eastward leg. Its second
        // marker must carry the same rotation as the live arrow.
        Maps_show_path replay = Robolectric.buildActivity(Maps_show_path.class, new Intent(app, Maps_show_path.class).putExtra("id", (long) trackId())).setup().get();
        assertEquals(270f, arrow.getRotation(), 0.1f);
        assertEquals(arrow.getRotation(), replay.markers.get(1).getRotation(), 0.1f);
    }

    @Test
    public void aPointAbove200SwitchesTheTrackToHighSpeed() {
        MapsActivityForMaps tracking = open().get();
        service();
        // The dial starts at 260. A 60 m/s fix, 216 km/h and so above 200, moves the track to
        // high_speed and rescales the dial to 455.
        assertEquals(260f, tracking.speedometer.getMaxSpeed(), 0f);
        Host.fix(31.5, 74.3, 60f, 100, 90f);
        assertEquals("high_speed", tracking.speedMode);
        assertEquals(455f, tracking.speedometer.getMaxSpeed(), 0f);
    }

    @Test
    public void theActivitysOwnFixesShowAltitudeSpeedHeadingAndTheClimbFigures() {
        MapsActivityForMaps tracking = open().get();
        // Without service(), only the activity's own location handling sees these fixes.
        Host.fix(31.5, 74.3, 10f, 100, 90f);
        // An altitude of 100 m shows as 328 ft (100 x 3.281 = 328.1).
        assertEquals("328 ft", text(tracking, R.id.info_label));
        assertEquals(36f, tracking.speedometer.getCurrentSpeed(), 0f);
        assertEquals("90\u00B0 E", text(tracking, R.id.txtDegrees));
        // The fix at 0.001 degrees west reads 270° W although its bearing is 0, so the heading
        // shown follows the move and not the bearing field.
        Host.fix(31.5, 74.299, 10f, 100, 0f);
        assertEquals("270\u00B0 W", text(tracking, R.id.txtDegrees));

        // a fix a second for the next minutes, then one more after the hour
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        for (int k = 1; k < 60; k++) {
            // The altitude rises 1 m per fix, from 101 to 159 m.
            Host.fix(31.5, 74.3, 10f, 100 + k, 90f);
        }
        ShadowSystemClock.advanceBy(Duration.ofMinutes(60));
        Host.fix(31.5, 74.3, 10f, 160, 90f);
        // Worked values: 14 x 3.281 = 45.9 truncates to 45, and 59 x 3.281 = 193.6 truncates to
        // 193.
        assertEquals((int) (14 * 3.281), tracking.climbFeet15);
        assertEquals((int) (59 * 3.281), tracking.climbFeet60);
        // Opening the meters panel and idling attaches the fragment. A further fix is needed
        // before its readings show both climb figures with "ft".
        tracking.findViewById(R.id.meters).performClick();
        idle();
        Host.fix(31.5, 74.3, 10f, 160, 90f);
        View panel = tracking.metersFragment.getView();
        assertEquals(tracking.climbFeet15 + "ft", ((TextView) panel.findViewById(R.id.meter_height_reading_min)).getText().toString());
        assertEquals(tracking.climbFeet60 + "ft", ((TextView) panel.findViewById(R.id.meter_height_reading_hour)).getText().toString());
        // Going back closes the panel before the last climb check.
        tracking.onBackPressed();
        idle();
        // a minute later, 12 m higher: the whole 40 ft climb
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        Host.fix(31.5, 74.3, 10f, 172, 90f);
        assertEquals("40", text(tracking, R.id.difference));
    }

    @Test
    public void pauseAndPolylineButtonsRedrawTheTrackAndTheMapControlsWork() throws Exception {
        MapsActivityForMaps tracking = open().get();
        service();
        Host.fix(31.5, 74.3, 10f, 100, 90f);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        Host.fix(31.5, 74.31, 10f, 100, 90f);
        GoogleMap map = tracking.map;

        // The pause button sits in the action bar's custom view. The speed markers it brings back
        // are awaited with Host.waitFor instead of being asserted at once.
        tracking.getSupportActionBar().getCustomView().findViewById(R.id.btn_playpauseTracking).performClick();
        assertTrue(tracking.paused);
        Host.waitFor(() -> map.getMarkers().stream().filter(m -> m.getTitle() != null && m.getTitle().startsWith("Speed")).count() >= 2);
        tracking.findViewById(R.id.btn_polylineShow).performClick();
        // the map is cleared and the stored track drawn again, one polyline per point
        Host.waitFor(() -> map.getPolylines().size() == 2);

        tracking.findViewById(R.id.map_type).performClick();
        // Item 1 of the map-type dialog selects satellite.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        float zoom = map.getCameraPosition().zoom;
        // home_plus zooms in by exactly one level.
        tracking.findViewById(R.id.home_plus).performClick();
        assertEquals(zoom + 1, map.getCameraPosition().zoom, 0f);
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLng(new LatLng(0, 0)));
        // After the camera is moved to 0, 0, mylocation brings it back to the last fix at 31.5,
        // 74.31.
        tracking.findViewById(R.id.mylocation).performClick();
        assertEquals(new LatLng(31.5, 74.31), map.getCameraPosition().target);
    }

    @Test
    public void theInstrumentPanelShowsTheTrackWithAndWithoutItsWaitingTime() {
        // the app's clock
        long now = ShadowSystem.currentTimeMillis();
        // The second string is the start, 2 h before now, and the two points fall 1 h and 30 min
        // before now.
        int id = (int) tracks.insertTrack("" + now, "" + (now - 2 * 3600000L));
        long first = tracks.insertPoint(id, "31.5", "74.3", "0", "328", "" + (now - 3600000L), "0", "4", "first marker");
        long second = tracks.insertPoint(id, "31.5", "74.4", "0", "328", "" + (now - 1800000L), "0", "6", "regular marker after 20 sec");
        // The waiting record runs from the first point to the second, which is 30 minutes.
        tracks.insertWaitingTime(id, first, second);
        // The activity reads this id, so the panel shows the seeded track.
        app.getSharedPreferences("mytrack", Context.MODE_PRIVATE).edit().putLong("id", id).commit();
        MapsActivityForMaps tracking = open().get();
        service();
        Host.fix(31.5, 74.4, 0f, 100, 0f);

        tracking.findViewById(R.id.meters).performClick();
        idle();
        // lines[2] and lines[3] are the speeds with and without the waiting time, and lines[4] is
        // the distance. The 0.1 degree leg at latitude 31.5 is about 9.5 km and shows as "10 km".
        TextView detail = tracking.metersFragment.getView().findViewById(R.id.tracking_detail);
        String[] lines = detail.getText().toString().split("\n");
        // 10 km over 2 h is 5 km/h; without the half hour of waiting, 6.67 km/h
        assertEquals(5.0, Double.parseDouble(lines[2].replace(" km/h", "")), 0.02);
        assertEquals(6.67, Double.parseDouble(lines[3].replace(" km/h", "")), 0.02);
        assertEquals("10 km", lines[4]);
        assertEquals("Instrument Panel", tracking.titleText.getText().toString());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        // A new point 20 s later changes the distance line, so the open panel follows newly stored
        // points.
        Host.fix(31.5, 74.5, 10f, 100, 90f);
        assertTrue(detail.getText().toString().endsWith(" km") && !detail.getText().toString().endsWith("\n10 km"));
        // the second line is the time since the track started
        assertTrue(detail.getText().toString().split("\n")[1].matches("\\d+:\\d+:\\d+"));
    }

    @Test
    public void stoppingTurnsTheTrackOffAndReturnsHome() {
        MapsActivityForMaps tracking = open().get();
        service();
        int id = trackId();
        // Stop asks for confirmation. The positive button turns the track and the "stats" setting
        // off, stops the service, and returns to the home screen with backchk true.
        tracking.getSupportActionBar().getCustomView().findViewById(R.id.btn_stopTracking).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("off", tracks.getTrackStatus(id));
        assertEquals("off", app.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("stats", ""));
        assertEquals(NewGpsServices.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        Intent home = shadowOf(tracking).getNextStartedActivity();
        assertEquals(HomeScreenActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getBooleanExtra("backchk", false));
        assertTrue(tracking.isFinishing());

        // Opening again starts a new "on" track. Leaving it with back and confirming turns that
        // track off as well.
        MapsActivityForMaps again = open().get();
        assertEquals("on", tracks.getTrackStatus(trackId()));
        again.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("off", tracks.getTrackStatus(trackId()));
        assertTrue(again.isFinishing());
    }

    @Test
    public void leavingSuspendsTheTrackAndTheNextStartContinuesIt() throws Exception {
        ActivityController<MapsActivityForMaps> first = open();
        service();
        Host.fix(31.5, 74.3, 10f, 100, 90f);
        int id = trackId();
        // Tearing the activity down without stopping leaves the track at "suspend".
        first.pause().stop().destroy();
        assertEquals("suspend", tracks.getTrackStatus(id));

        MapsActivityForMaps resumed = open().get();
        // The next open offers the suspended track. The positive button, "Continue Previous
        // Track", sets it back to "on" and starts the service again.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Continue Previous Track", offer.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("on", tracks.getTrackStatus(id));
        assertEquals(NewGpsServices.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Waits until the resumed activity has loaded the stored points.
        Host.waitFor(() -> resumed.pointCount > 0);
        // The first fix after continuing is stored as "continuing Track". A waiting record bridges
        // the gap: its last time is the previous point's duration, and its elapsed time is the
        // bridge point's duration.
        long lastStored = tracks.getLastPoint(id).getDuration();
        Host.fix(31.6, 74.4, 10f, 100, 90f);
        List<GpsFix> points = tracks.getTrackPoints(id);
        GpsFix bridge = points.get(points.size() - 1);
        assertEquals("continuing Track", bridge.getAddress());
        TimeRecord gap = tracks.getWaitingTimes(id).get(0);
        assertEquals(lastStored, gap.getLastTime());
        assertEquals(bridge.getDuration(), gap.getElapsedTime());
    }

    @Test
    public void afterASuspendedTrackStartNewTrackTurnsItOffAndOpensAnother() {
        ActivityController<MapsActivityForMaps> first = open();
        int old = trackId();
        first.pause().stop().destroy();
        open();
        // The negative button on the continue offer turns the old track off. After the same 1600
        // ms idle, a different track id is stored and its status is "on".
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
        assertEquals("off", tracks.getTrackStatus(old));
        assertFalse(old == trackId());
        assertEquals("on", tracks.getTrackStatus(trackId()));
    }
}
