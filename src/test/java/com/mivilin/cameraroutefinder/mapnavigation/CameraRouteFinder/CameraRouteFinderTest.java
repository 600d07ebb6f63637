/*
 * Robolectric tests of the camera screen CameraRouteFinder, run against a local ElevationServer
 * whose address reaches the screen through the elevation.host system property, which is set before
 * each test and cleared after it. open() grants permissions, registers a back camera and a
 * rotation-vector sensor, and builds the activity with a start position in its intent. point()
 * feeds a heading and tilt through that sensor, and capture() presses the shutter and waits for
 * the work to end. Tests then read the screen's fields (elevationPoints, matchedIndex,
 * compassRotation, elevations, cameraDevice) and its views. point() uses the sensor that open()
 * registers, so it must come after open().
 */
package com.mivilin.cameraroutefinder.mapnavigation.CameraRouteFinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Size;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.model.LatLng;
import com.mivilin.cameraroutefinder.mapnavigation.Host;
import com.mivilin.cameraroutefinder.mapnavigation.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

import java.time.Duration;
import java.util.Arrays;

import servers.ElevationServer;

@RunWith(RobolectricTestRunner.class)
public class CameraRouteFinderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadowed in open() to add the rotation sensor, and in point() to send events to that
     * sensor's listeners.
     */
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    /**
     * Set anew by each open(); point() builds its events from it, so it is null until a screen has
     * been opened.
     */
    private Sensor rotation;
    private ElevationServer elevation;

    @Before
    public void startElevationService() throws Exception {
        // A fresh server for each test; start() returns the port that the host property points at,
        // and the property is set before any screen opens.
        elevation = new ElevationServer(0);
        System.setProperty("elevation.host", "http://127.0.0.1:" + elevation.start());
    }

    @After
    public void stopElevationService() {
        elevation.stop();
        // Cleared so that no later test sees this server's address, or the unreachable one that a
        // test puts in its place.
        System.clearProperty("elevation.host");
    }

    /**
     * Kept after open() so that a test can drive pause, resume, stop and destroy itself.
     */
    private ActivityController<CameraRouteFinder> controller;

    private CameraRouteFinder open() {
        // Host.ALL_PERMISSIONS grants everything; a test of a missing permission calls
        // open(String...) with a shorter list.
        return open(Host.ALL_PERMISSIONS);
    }

    /** A device with a back camera and a rotation sensor opens the screen; its preview surface is ready. */
    private CameraRouteFinder open(String... granted) {
        // Granted before the activity is built, because the screen asks for whatever is missing
        // while it opens.
        Host.grant(granted);
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        // The only stream size the camera offers: one 640x480 output in ImageFormat.PRIVATE.
        shadowOf(back).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
                StreamConfigurationMapBuilder.newBuilder().addOutputSize(ImageFormat.PRIVATE, new Size(640, 480)).build());
        shadowOf((CameraManager) app.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", back);
        rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).addSensor(rotation);
        // Only create() and start() run here, so the texture below can get its surface before
        // resume; lat 31.5 and long 74.3 are the start position carried in the intent.
        controller = Robolectric.buildActivity(CameraRouteFinder.class,
                new Intent(app, CameraRouteFinder.class).putExtra("lat", 31.5).putExtra("long", 74.3)).create().start();
        ((TextureView) controller.get().findViewById(R.id.texture)).setSurfaceTexture(new SurfaceTexture(0));
        controller.postCreate(null).resume().visible();
        // Runs what the lifecycle steps posted to the main looper, so the screen is settled when
        // it is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * The phone held upright, its camera toward the compass heading and tilted by tilt degrees (up
     * positive): with psi = -heading and a = 90 + tilt, Android sends x, y, z, w as below.
     */
    private void point(double heading, double tilt) {
        // Half-angles of the quaternion. Example: heading 90 and tilt -10 give psi = -45 and a =
        // 40 degrees, so x = 0.4545, y = -0.4545, z = -0.5417 and w = 0.5417.
        double psi = Math.toRadians(-heading) / 2, a = Math.toRadians(90 + tilt) / 2;
        float[] xyzw = {(float) (Math.cos(psi) * Math.sin(a)), (float) (Math.sin(psi) * Math.sin(a)),
                (float) (Math.sin(psi) * Math.cos(a)), (float) (Math.cos(psi) * Math.cos(a))};
        // The event goes to every listener of the sensor, then the looper is idled so the screen's
        // updates have run by the time point() returns.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(rotation).setValues(xyzw).build());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the angle bar shows the row labelled with this angle; the list runs 360 down to -359. */
    private static boolean angleBarShows(CameraRouteFinder finder, int angle) {
        LinearLayoutManager bar = (LinearLayoutManager) ((RecyclerView) finder.findViewById(R.id.rv_angle_bar)).getLayoutManager();
        // A row's position is 360 - angle: angle 15 is row 345 and angle -10 is row 370. The angle
        // counts as shown when its row lies between the first and last visible rows.
        return bar.findFirstVisibleItemPosition() <= 360 - angle && 360 - angle <= bar.findLastVisibleItemPosition();
    }

    /** The compass heading from the capture's start to its sample 1 km out. */
    private static double samplesHeading(CameraRouteFinder finder) {
        Location start = new Location(""), sample = new Location("");
        start.setLatitude(finder.elevationPoints.get(0).getLocation().latitude);
        start.setLongitude(finder.elevationPoints.get(0).getLocation().longitude);
        sample.setLatitude(finder.elevationPoints.get(11).getLocation().latitude);
        sample.setLongitude(finder.elevationPoints.get(11).getLocation().longitude);
        // bearingTo gives -180 to 180 degrees; adding 360 and taking the remainder gives 0 to 360,
        // so southwest, -135, reads 225.
        return (start.bearingTo(sample) + 360) % 360;
    }

    private void capture(CameraRouteFinder finder) throws InterruptedException {
        finder.findViewById(R.id.btn_takepicture).performClick();
        // The capture ends asynchronously; the progress bar turning GONE marks the end, whether or
        // not a destination was found.
        Host.waitFor(() -> finder.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    /**
     * Height in metres of the line of sight at distanceKm: at 0.9 km it is 950 - 0.1763 * 900,
     * about 791.3 m.
     */
    private static double sightLine(double distanceKm) {
        // 10 degrees down from 950 m: tan 10 km lower per km
        return 950 - Math.tan(Math.toRadians(10)) * distanceKm * 1000;
    }

    @Test
    public void thePreviewRunsAndTheEffectsPanelAppliesAnEffect() {
        CameraRouteFinder finder = open();
        // With no effect chosen, the preview request runs in CONTROL_MODE_AUTO.
        assertEquals(CaptureRequest.CONTROL_MODE_AUTO, (int) finder.previewRequestBuilder.get(CaptureRequest.CONTROL_MODE));
        RecyclerView effects = finder.findViewById(R.id.rv_effects);
        finder.findViewById(R.id.btn_effects).performClick();
        // Half a second lets the panel's delayed change run before its visibility is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.VISIBLE, effects.getVisibility());

        Host.withText(effects, "AQUA").performClick();
        assertEquals(CaptureRequest.CONTROL_EFFECT_MODE_AQUA, (int) finder.previewRequestBuilder.get(CaptureRequest.CONTROL_EFFECT_MODE));
        // Choosing an effect also switches CONTROL_MODE to USE_SCENE_MODE.
        assertEquals(CaptureRequest.CONTROL_MODE_USE_SCENE_MODE, (int) finder.previewRequestBuilder.get(CaptureRequest.CONTROL_MODE));
        shadowOf(Looper.getMainLooper()).idle();
        // Once the looper idles, the chosen row's text turns orange, 0xFFFF9800.
        assertEquals(0xFFFF9800, ((TextView) Host.withText(effects, "AQUA")).getCurrentTextColor());

        finder.findViewById(R.id.btn_effects).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // A second press of the effects button hides the panel again.
        assertEquals(View.GONE, effects.getVisibility());
    }

    @Test
    public void rotationTurnsTheCompassATiltScrollsOnlyTheAngleBarAndFixesFillTheAltitudeRing() {
        CameraRouteFinder finder = open();
        // east and 10 degrees down: the compass turns back 90, the bar shows -10
        point(90, -10);
        // compassRotation is the negative of the heading: east, which is 90, gives -90.
        assertEquals(-90.0, finder.compassRotation, 1e-3);
        // The bar scrolls over time; three seconds lets it reach the tilt's row.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(angleBarShows(finder, -10));
        // tilted up to 15 degrees about the phone's x axis: the bar follows, the compass stays
        point(90, 15);
        assertEquals(-90.0, finder.compassRotation, 1e-3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(angleBarShows(finder, 15));
        // -10 has scrolled out of view, so the bar shows a window of rows and not the whole list.
        assertFalse(angleBarShows(finder, -10));

        Host.fix(31.5, 74.3, 0f, 990, 0f);
        // The clock moves two seconds between the fixes, and each fix's altitude lands in the next
        // slot of elevations: first 990, then 1010.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Host.fix(31.5, 74.3, 0f, 1010, 0f);
        assertEquals(990, finder.elevations[0], 0);
        assertEquals(1010, finder.elevations[1], 0);
    }

    @Test
    public void captureShowsWhereTheSightLineMeetsTheTerrainAndBackReturnsToTheCamera() throws Exception {
        CameraRouteFinder finder = open();
        // Fixes of 940 and 960 m average to 950 m, the height that sightLine starts from.
        Host.fix(46.52, 7.96, 0f, 940, 0f);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        Host.fix(46.52, 7.96, 0f, 960, 0f);
        point(90, -10);
        capture(finder);

        RouteFragment route = (RouteFragment) finder.getSupportFragmentManager().findFragmentById(R.id.frame);
        // matchedIndex is the first sample where the terrain rises above the sight line; the loop
        // below checks that every earlier sample stays at or below it.
        int hit = finder.matchedIndex;
        RoutePoint found = finder.elevationPoints.get(hit);
        assertEquals(found.getLocation(), route.destination);
        assertTrue(ElevationServer.terrain(found.getLocation().latitude, found.getLocation().longitude) > sightLine(found.getDistance()));
        for (int i = 0; i < hit; i++) {
            RoutePoint before = finder.elevationPoints.get(i);
            assertTrue(ElevationServer.terrain(before.getLocation().latitude, before.getLocation().longitude) <= sightLine(before.getDistance()));
        }
        // 401 samples, 0.1 km apart, along the heading the camera points at
        assertEquals(401, finder.elevationPoints.size());
        // 401 samples at 0.1 km reach 40 km out; the heading from the start to sample 11 must be
        // east to within half a degree.
        assertEquals(90, samplesHeading(finder), 0.5);
        // the GPS figure averages the two fixes and leaves the eight empty slots out
        assertTrue(((TextView) finder.findViewById(R.id.txt_elevations)).getText().toString().startsWith("GPS Elevation:        950.00m\n"));
        // The matched sample lies about 0.9 km out, the distance the route text ends with.
        assertTrue(((TextView) route.getView().findViewById(R.id.txt_route)).getText().toString().endsWith("0.9 km away"));

        // Back removes the route fragment, brings back the shutter button and empties the
        // elevation text.
        finder.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(finder.getSupportFragmentManager().findFragmentById(R.id.frame));
        assertEquals(View.VISIBLE, finder.findViewById(R.id.btn_takepicture).getVisibility());
        assertEquals("", ((TextView) finder.findViewById(R.id.txt_elevations)).getText().toString());
    }

    @Test
    public void aTiltThatNeverMeetsTheTerrainSaysTheDestinationWasNotFound() throws Exception {
        CameraRouteFinder finder = open();
        Host.fix(31.5, 74.3, 0f, 1000, 0f);
        // Pointing southwest and 15 degrees up from 1000 m, the sight line climbs, and no sample's
        // terrain reaches it.
        point(225, 15);
        capture(finder);
        assertEquals(225, samplesHeading(finder), 0.5);
        AlertDialog notFound = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(Host.withText(notFound.getWindow().getDecorView(), "Destination not found") != null);
        // The shutter button is visible again, so another capture can be taken.
        assertEquals(View.VISIBLE, finder.findViewById(R.id.btn_takepicture).getVisibility());
    }

    @Test
    public void withoutTheCameraOrFineLocationTheScreenAsksForThemAndOpensNoCamera() throws Exception {
        CameraRouteFinder finder = open(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        // With CAMERA missing, no camera is opened and the screen asks for CAMERA.
        assertNull(finder.cameraDevice);
        assertTrue(Arrays.asList(shadowOf(finder).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
        // GPS fixes need fine location: none are asked for
        assertFalse(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().contains(finder));
        // the screen's own permission prompt is answered, so it does not stay open
        Host.denyPrompt(finder);
    }

    @Test
    public void aPauseClosesTheCameraTheResumeOpensItAndLeavingStopsTheFixes() {
        CameraRouteFinder finder = open();
        // pause closes the camera and clears cameraDevice; resume reopens it once the looper has
        // run.
        assertNotNull(finder.cameraDevice);
        controller.pause();
        assertNull(finder.cameraDevice);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(finder.cameraDevice);
        // Leaving through stop and destroy takes the screen off the LocationManager's update
        // listeners.
        controller.pause().stop().destroy();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        assertFalse(shadowOf(locations).getLocationUpdateListeners().contains(finder));
    }

    @Test
    public void withNoPositionOrAFailedElevationRequestTheCaptureButtonComesBack() throws Exception {
        CameraRouteFinder finder = open();
        // With no fix and no last known location, the capture still ends with the shutter button
        // visible.
        point(0, 0);
        capture(finder);
        assertEquals(View.VISIBLE, finder.findViewById(R.id.btn_takepicture).getVisibility());

        Host.fix(31.5, 74.3, 0f, 1000, 0f);
        // Points the screen at an address where the test server does not listen, so the elevation
        // request fails; the fix given just before lets the capture reach that request.
        System.setProperty("elevation.host", "http://127.0.0.1:1");
        finder.findViewById(R.id.btn_takepicture).performClick();
        // The test waits on the button because the failure path is what brings it back; the
        // progress bar must be gone as well.
        Host.waitFor(() -> finder.findViewById(R.id.btn_takepicture).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, finder.findViewById(R.id.progressBar).getVisibility());
    }

    @Test
    public void withNoFixYetTheLastLocationIsUsedAndOfflineCaptureOnlySaysSo() throws Exception {
        Location last = new Location(LocationManager.GPS_PROVIDER);
        last.setLatitude(40.4);
        last.setLongitude(-3.7);
        last.setAltitude(1000);
        // The GPS provider's last known fix is set before the screen opens, and it is used as the
        // start while no fix has arrived.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, last);
        CameraRouteFinder finder = open();
        point(0, 0);
        capture(finder);
        // The first sample is that last known position.
        assertEquals(new LatLng(40.4, -3.7), finder.elevationPoints.get(0).getLocation());

        // Host.offline() cuts the network; the press then shows only this toast.
        Host.offline();
        finder.findViewById(R.id.btn_takepicture).performClick();
        assertEquals("Please connect with internet", ShadowToast.getTextOfLatestToast());
    }
}
