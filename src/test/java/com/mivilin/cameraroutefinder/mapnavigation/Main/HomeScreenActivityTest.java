/*
 * Robolectric tests of the home screen, driven through the Host helpers. Host.startHome grants
 * every permission, stores the speed unit and opens the screen, and each Host.fix sends a GPS fix
 * one simulated second after the last. The tests check the map, markers and grid, the speed,
 * altitude, trend and heading labels, and the two location services and their broadcast. They also
 * cover the map buttons, the instrument panel fragment with its weather and climb readings,
 * cleanup on pause, stop and destroy, and the GPS-disabled dialogs. Each test gets its own local
 * weather server, started before and stopped after it, and the panel finds it through the
 * weather.host system property.
 */
package com.mivilin.cameraroutefinder.mapnavigation.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Service;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;


import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.mivilin.cameraroutefinder.mapnavigation.DeviceGeocoder;
import com.mivilin.cameraroutefinder.mapnavigation.Host;
import com.mivilin.cameraroutefinder.mapnavigation.R;
import com.mivilin.cameraroutefinder.mapnavigation.SpeedMeter.GpsServices;
import com.mivilin.cameraroutefinder.mapnavigation.StartTracking.ServiceGPS;
import com.mivilin.cameraroutefinder.mapnavigation.Target30LocationManager;
import com.mivilin.cameraroutefinder.mapnavigation.database.TrackDatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.mivilin.cameraroutefinder.mapnavigation")
public class HomeScreenActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private servers.WeatherServer weather;

    /** The weather requests of the instrument panel go to the local stand-in. */
    @Before
    public void startWeatherService() throws Exception {
        weather = new servers.WeatherServer(0);
        // start() returns the port the server listens on, which becomes part of the base URL the
        // panel's weather requests use.
        System.setProperty("weather.host", "http://127.0.0.1:" + weather.start());
    }

    @After
    public void stopWeatherService() {
        weather.stop();
        // Clearing the property keeps a later test from reaching a server that has already
        // stopped.
        System.clearProperty("weather.host");
    }

    /**
     * Reads a label's current text by view id, for comparing it with the expected string.
     */
    private String text(HomeScreenActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * Gives the resource id that an ImageView's drawable was inflated from, so the arrow icons can
     * be compared with R.drawable ids.
     */
    private int drawn(HomeScreenActivity home, int id) {
        return shadowOf(((ImageView) home.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void mapReadyShowsMyLocationThePlaceMarkersAndTheGridAndDismissesTheHud() {
        // The place row has to be written before the screen starts, because the markers are read
        // when the map becomes ready.
        ContentValues place = new ContentValues();
        place.put("category", "Food");
        place.put("name", "Cafe");
        place.put("address", "Mall Road");
        // The location is stored as the text "(lat,lng)", and the marker's position below must
        // match both parts to 1e-9.
        place.put("location", "(31.52,74.355)");
        new TrackDatabaseHelper(app).getWritableDatabase().insert("placesMarkers", null, place);
        HomeScreenActivity home = Host.startHome("km/h");
        GoogleMap map = home.googleMap;

        assertTrue(map.isMyLocationEnabled());
        assertFalse(map.getUiSettings().myLocationButton);
        Marker cafe = map.getMarkers().get(0);
        assertEquals("Cafe", cafe.getTitle());
        assertEquals(31.52, cafe.getPosition().latitude, 1e-9);
        assertEquals(74.355, cafe.getPosition().longitude, 1e-9);
        assertFalse(home.progressHud.isShowing());

        // The grid lines are checked only after a fix, when the map has a location, and every grid
        // line must be 1 px wide.
        Host.fix(31.5, 74.3, 0f, 100, 0f);
        assertTrue(map.getPolylines().size() > 0);
        for (Polyline line : map.getPolylines()) {
            assertEquals(1f, line.getWidth(), 0f);
        }
        // each camera idle redraws the grid for the new view: no line of the old one stays
        home.findViewById(R.id.home_plus).performClick();
        // After the zoom, a line whose two end points differ in longitude is a horizontal grid
        // line, and it must begin at the new west edge. A line with the same longitude at both
        // ends is vertical.
        double west = map.getProjection().getVisibleRegion().latLngBounds.southwest.longitude;
        for (Polyline line : map.getPolylines()) {
            double from = line.getPoints().get(0).longitude;
            assertTrue(from == line.getPoints().get(1).longitude || Math.abs(from - west) < 1e-9);
        }
    }

    @Test
    public void aGpsFixShowsSpeedAltitudeHeadingAndTheTrendChangesOncePerMinute() throws InterruptedException {
        HomeScreenActivity home = Host.startHome("km/h");
        // 10 m/s times 3.6 gives 36 km/h. 100 m times 3.281 gives 328.1, shown as "328 ft". The
        // first fix has no earlier altitude, so the trend reads "0", and its bearing of 90 gives
        // "90° E".
        Host.fix(31.5, 74.3, 10f, 100, 90f);
        assertEquals(36f, home.speedometer.getCurrentSpeed(), 0f);
        assertEquals("328 ft", text(home, R.id.info_label));
        assertEquals("0", text(home, R.id.difference));
        assertEquals("90\u00B0 E", text(home, R.id.txtDegrees));

        // inside the minute the trend waits; after it the whole rise shows with the up arrow;
        // without a compass the heading is the bearing from the previous fix to this one (due
        // east at 31.5 N it starts at 89.9997, and the label truncates)
        Host.fix(31.5, 74.301, 10f, 110, 0f);
        assertEquals("0", text(home, R.id.difference));
        assertEquals("89\u00B0 E", text(home, R.id.txtDegrees));
        // Moving the clock 61 s past the first fix closes the minute, so the next fix is compared
        // with the altitude of 100 m. The 7 m rise to 107 m shows as "23" ft with the up arrow lit
        // and the down arrow greyed.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        Host.fix(31.5, 74.302, 10f, 107, 90f);
        assertEquals("23", text(home, R.id.difference));
        assertEquals(R.drawable.ic_altimeter_up, drawn(home, R.id.img_altimeter_up));
        assertEquals(R.drawable.ic_altimeter_down_dsbld, drawn(home, R.id.img_altimeter_down));
        // One more minute later the altitude falls from 107 m back to 100 m. The same 23 ft now
        // shows with the down arrow lit.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        Host.fix(31.51, 74.302, 10f, 100, 90f);
        assertEquals("23", text(home, R.id.difference));
        assertEquals(R.drawable.ic_altimeter_up_dsbld, drawn(home, R.id.img_altimeter_up));
        assertEquals(R.drawable.ic_altimeter_down, drawn(home, R.id.img_altimeter_down));
        // The move from (31.5, 74.302) to (31.51, 74.302) is due north, so the label shows 0° N
        // whatever bearing the fix itself carries.
        assertEquals("0\u00B0 N", text(home, R.id.txtDegrees));
        Host.fix(31.51, 74.301, 10f, 100, 90f);
        // Moving west along 31.51 N gives a bearing just above 270, which the label truncates to
        // 270° W.
        assertEquals("270\u00B0 W", text(home, R.id.txtDegrees));

        // The clock is updated by another thread, so the main looper is run until the label shows
        // hh:mm.
        Host.waitFor(() -> text(home, R.id.clock).matches("\\d\\d:\\d\\d.*"));
    }

    @Test
    public void theSpeedFollowsTheStoredUnit() {
        // At 10 m/s the speed is 22.37 mi/h and 19.44 knots. The expected readings are those
        // values with the fraction dropped.
        fixedSpeedIn("mi/h", 22f);
        fixedSpeedIn("knots", 19f);
    }

    /**
     * Starts a fresh home screen with the given unit stored and checks both the reading and the
     * unit label after one 10 m/s fix.
     */
    private void fixedSpeedIn(String unit, float expected) {
        HomeScreenActivity home = Host.startHome(unit);
        Host.fix(31.5, 74.3, 10f, 100, 90f);
        assertEquals(expected, home.speedometer.getCurrentSpeed(), 0f);
        assertEquals(unit, home.speedometer.getUnit());
    }

    @Test
    public void theLocationServiceBroadcastMovesTheCamera() {
        HomeScreenActivity home = Host.startHome("km/h");
        // the home screen starts both services; Android creates them from those intents
        List<String> started = new ArrayList<>();
        // Drains the queue of started service intents and keeps each class name. The queue ends
        // when getNextStartedService returns null.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(service.getComponent().getClassName());
        }
        assertTrue(started.contains(GpsServices.class.getName()));
        // A service built this way is not started by Android, so its start mode is checked by
        // calling onStartCommand directly.
        assertEquals(Service.START_STICKY, Robolectric.buildService(GpsServices.class).create().get().onStartCommand(null, 0, 1));
        assertTrue(started.contains(ServiceGPS.class.getName()));
        // ServiceGPS has to be created before the fix so that it receives the fix and broadcasts
        // it.
        Robolectric.buildService(ServiceGPS.class).create();
        Host.fix(40.4, -3.7, 0f, 650, 0f);
        Intent update = null;
        // Keeps the last "location_update" broadcast, which is the one for this fix. If none was
        // sent, update stays null and the next line fails.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if ("location_update".equals(sent.getAction())) {
                update = sent;
            }
        }
        assertEquals(40.4, update.getDoubleExtra("lati", 0), 1e-9);
        assertEquals(-3.7, update.getDoubleExtra("longi", 0), 1e-9);
        // The home screen picks up the same coordinates from the broadcast and centres the camera
        // on them.
        assertEquals(40.4, home.latitude, 1e-9);
        assertEquals(-3.7, home.longitude, 1e-9);
        assertEquals(40.4, home.googleMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals(-3.7, home.googleMap.getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    public void zoomMyLocationAndMapTypeButtonsWork() {
        HomeScreenActivity home = Host.startHome("km/h");
        Host.fix(31.5, 74.3, 0f, 100, 0f);
        GoogleMap map = home.googleMap;
        float zoom = map.getCameraPosition().zoom;
        home.findViewById(R.id.home_plus).performClick();
        // One plus click adds 1 to the zoom, and two minus clicks then take it to the start value
        // minus 1.
        assertEquals(zoom + 1, map.getCameraPosition().zoom, 0f);
        home.findViewById(R.id.home_minus).performClick();
        home.findViewById(R.id.home_minus).performClick();
        assertEquals(zoom - 1, map.getCameraPosition().zoom, 0f);
        // Moving the camera away first shows that the my-location button goes back to the last fix
        // (31.5 N) at zoom 15.
        map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new com.google.android.gms.maps.model.LatLng(0, 0), 5));
        home.findViewById(R.id.mylocation).performClick();
        assertEquals(31.5, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(15f, map.getCameraPosition().zoom, 0f);

        // The map-type dialog's positive, negative and neutral buttons select map types 1, 2 and 3
        // in that order, which are GoogleMap's normal, satellite and terrain.
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
        for (int i = 0; i < 3; i++) {
            home.findViewById(R.id.map_type).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(i + 1, map.getMapType());
        }
    }

    @Test
    public void theInstrumentPanelShowsDialNeedleAltitudeAndWeatherAndATapClosesIt() throws Exception {
        HomeScreenActivity home = Host.startHome("km/h");
        // The settings are written after the home screen starts but before the panel opens, so the
        // panel reads high_speed mode and Fahrenheit when it is created.
        app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putString("mode", "high_speed").putString("temp_unit", "fahrenheit").commit();
        Host.fix(31.5, 74.3, 10f, 100, 90f);
        home.findViewById(R.id.meters).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MeterFragment panel = (MeterFragment) home.getSupportFragmentManager().findFragmentById(R.id.meters_fragment);
        assertEquals("Instrument Panel", home.getSupportActionBar().getTitle());
        // High-speed mode picks the high-speed dial face.
        assertEquals(R.drawable.speedometer_high_speed, shadowOf(((ImageView) panel.getView().findViewById(R.id.speedometer)).getDrawable()).getCreatedFromResId());

        // The panel has to be open when this fix arrives to show 36 km/h. It must also be
        // registered with the location manager as a GPS status listener.
        Host.fix(31.5, 74.301, 10f, 100, 90f);
        assertEquals("36", ((TextView) panel.getView().findViewById(R.id.speedometer_reading)).getText().toString());
        Target30LocationManager locations = Shadow.extract(app.getSystemService(Context.LOCATION_SERVICE));
        assertTrue(locations.getGpsStatusListeners().contains(panel));
        // At 36 km/h the needle angle is -120 + 36 × 0.57142857142, which is about -99.43 degrees,
        // checked to 1e-3.
        assertEquals(-120 + 36 * 0.57142857142, panel.needleAngle, 1e-3);
        assertEquals("328 ft", ((TextView) panel.getView().findViewById(R.id.meter_height_reading)).getText().toString());

        TextView temperature = panel.getView().findViewById(R.id.current_temperature_field);
        // The weather comes back on another thread, so the test waits until the temperature field
        // is no longer empty.
        Host.waitFor(() -> temperature.getText().length() > 0);
        assertEquals("87°F", temperature.getText().toString());
        assertTrue(((TextView) panel.getView().findViewById(R.id.city_field)).getText().toString().startsWith("KARACHI, PK"));

        // A tap on the panel's own meters view closes it. The panel must then be removed, stop
        // listening for GPS status, and end its clock thread within 3 s.
        panel.getView().findViewById(R.id.meters).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(panel.isAdded());
        // closed, the panel listens no more and its clock stops
        assertFalse(locations.getGpsStatusListeners().contains(panel));
        panel.clockThread.join(3000);
        assertFalse(panel.clockThread.isAlive());
        // Closing the panel brings back the Speedometer title and the track menu button.
        assertEquals("Speedometer", home.getSupportActionBar().getTitle());
        assertEquals(android.view.View.VISIBLE, home.trackMenuButton.getVisibility());
    }

    @Test
    public void afterAnHourThePanelShowsTheHourClimbBesideTheQuarterHourOne() {
        HomeScreenActivity home = Host.startHome("km/h");
        // a fix a minute, rising a metre each time, and one more a second later that adds no
        // sample of its own
        for (int k = 0; k <= 61; k++) {
            // Each step moves the clock on a minute and sends the same altitude twice. The second
            // fix comes one second after the first, and only the first becomes an altitude sample.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(60));
            // The altitude rises 1 m per minute, from 100 m at k = 0 to 161 m at k = 61.
            Host.fix(31.5, 74.3, 0f, 100 + k, 0f);
            Host.fix(31.5, 74.3, 0f, 100 + k, 0f);
        }
        // 62 minute steps leave 61 samples. The quarter-hour climb of 14 m is 14 × 3.281 = 45.93,
        // stored as 45 ft. The hour climb of 59 m is 59 × 3.281 = 193.58, stored as 193 ft.
        assertEquals(61, home.altitudeSamples.size());
        assertEquals((int) (14 * 3.281), home.altitudeGain);
        assertEquals((int) (59 * 3.281), home.sampleCounter);
        home.findViewById(R.id.meters).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        MeterFragment panel = (MeterFragment) home.getSupportFragmentManager().findFragmentById(R.id.meters_fragment);
        // The panel shows the climb readings only after it receives a fix while it is open, so one
        // more fix is sent.
        Host.fix(31.5, 74.3, 0f, 162, 0f);
        assertEquals((int) (14 * 3.281) + "ft", ((TextView) panel.getView().findViewById(R.id.meter_height_reading_min)).getText().toString());
        assertEquals((int) (59 * 3.281) + "ft", ((TextView) panel.getView().findViewById(R.id.meter_height_reading_hour)).getText().toString());
    }

    @Test
    public void offlineThePanelSavesNoCityAndTheNextFixLooksItUp() {
        HomeScreenActivity home = Host.startHome("km/h");
        home.findViewById(R.id.meters).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The geocoder flag is static, so the finally block clears it even if the fix throws, and
        // later tests still see a working geocoder.
        DeviceGeocoder.offline = true;
        try {
            Host.fix(31.5, 74.3, 0f, 100, 0f);
        } finally {
            DeviceGeocoder.offline = false;
        }
        // A lookup that fails while offline must leave no city in the activity's preferences. The
        // next fix, online again, stores "Karachi".
        assertNull(home.getPreferences(Context.MODE_PRIVATE).getString("city", null));
        Host.fix(31.5, 74.3, 0f, 100, 0f);
        assertEquals("Karachi", home.getPreferences(Context.MODE_PRIVATE).getString("city", null));
    }

    @Test
    public void aPauseAndResumeKeepOneReceiverAndOneSetOfPlaceMarkersAndStoppingStopsTheCompass() {
        ContentValues place = new ContentValues();
        place.put("name", "Cafe");
        place.put("location", "(31.52,74.355)");
        new TrackDatabaseHelper(app).getWritableDatabase().insert("placesMarkers", null, place);
        // The compass feature and its two sensors must exist before the activity is built, or the
        // compass never registers a listener.
        Host.compass();
        Host.grant(Host.ALL_PERMISSIONS);
        ActivityController<HomeScreenActivity> controller = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        assertTrue(Host.compassListening());
        // A pause and resume must not register the location receiver twice or add the place
        // markers a second time.
        controller.pause().resume();
        long receivers = shadowOf(app).getRegisteredReceivers().stream().filter(r -> r.intentFilter.hasAction("location_update")).count();
        assertEquals(1, receivers);
        assertEquals(1, controller.get().googleMap.getMarkers().stream().filter(m -> "Cafe".equals(m.getTitle())).count());
        // Stopping the activity unregisters the compass listener.
        controller.pause().stop();
        assertFalse(Host.compassListening());
    }

    @Test
    public void anUncaughtErrorIsHandedOnAndDestroyEndsTheScreensThreads() throws Exception {
        List<Throwable> handedOn = new ArrayList<>();
        // This handler is made the default before the activity starts, so the activity finds it as
        // the one to pass uncaught errors on to.
        Thread.UncaughtExceptionHandler before = (thread, error) -> handedOn.add(error);
        Thread.setDefaultUncaughtExceptionHandler(before);
        Host.grant(Host.ALL_PERMISSIONS);
        ActivityController<HomeScreenActivity> controller = Robolectric.buildActivity(HomeScreenActivity.class).setup();
        HomeScreenActivity home = controller.get();
        RuntimeException error = new RuntimeException("broken");
        // The error must reach the earlier handler exactly once.
        home.uncaughtException(Thread.currentThread(), error);
        assertEquals(Collections.singletonList(error), handedOn);

        controller.pause().stop().destroy();
        // Each of the screen's three threads must end within 3 s of destroy. The thread's name in
        // the message shows which one is still running.
        for (Thread thread : new Thread[]{home.clockThread, home.idleTimer, home.handlerThread}) {
            thread.join(3000);
            assertFalse(thread.getName(), thread.isAlive());
        }
        // After destroy, the default handler is again the one that was set before the activity
        // started.
        assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
    }

    @Test
    public void theTemperatureFollowsTheStoredUnitAndAnUnknownCityGivesNoWeather() throws Exception {
        HomeScreenActivity home = Host.startHome("km/h");
        // Each stored unit changes the temperature format, as Celsius with °C or Kelvin with a
        // plain K.
        String[][] units = {{"celsius", "31°C"}, {"kelvin", "304K"}};
        for (String[] unit : units) {
            app.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putString("temp_unit", unit[0]).commit();
            home.findViewById(R.id.meters).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            MeterFragment panel = (MeterFragment) home.getSupportFragmentManager().findFragmentById(R.id.meters_fragment);
            TextView temperature = panel.getView().findViewById(R.id.current_temperature_field);
            Host.waitFor(() -> temperature.getText().length() > 0);
            assertEquals(unit[1], temperature.getText().toString());
            // Back closes the panel, so the next loop opens a new one that reads the updated unit.
            home.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A city the weather service does not know gives a null result instead of weather.
        assertNull(com.mivilin.cameraroutefinder.mapnavigation.n.WeatherFetcher.fetchWeather(app, "Atlantis"));
    }

    @Test
    public void withGpsOffTheHomeScreenAndThePanelShowTheGpsDisabledDialog() {
        // GPS is turned off before the screen starts, so the screen shows its "GPS Disabled"
        // dialog when it is created.
        shadowOf((android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, false);
        HomeScreenActivity home = Host.startHome("km/h");
        assertTrue(Host.withText(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "GPS Disabled") != null);
        home.findViewById(R.id.meters).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the home screen's dialog and the panel's own
        int shown = 0;
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            // Counts the dialogs that are still showing and contain the enable-GPS message. There
            // must be two, the home screen's and the panel's.
            shown += dialog.isShowing() && Host.withText(dialog.getWindow().getDecorView(), "Please enable GPS to find your location.") != null ? 1 : 0;
        }
        assertEquals(2, shown);
    }
}
