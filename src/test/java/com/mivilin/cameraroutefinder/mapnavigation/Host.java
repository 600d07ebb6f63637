package com.mivilin.cameraroutefinder.mapnavigation;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivilin.cameraroutefinder.mapnavigation.Main.HomeScreenActivity;
import com.mivilin.cameraroutefinder.mapnavigation.Main.LandingActivity;
import com.mivilin.cameraroutefinder.mapnavigation.o.CompassListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.Arrays;

/**
 * What Android does around the app under test: grants permissions, starts the activity an
 * intent names, answers the permission prompt, finds views by their text.
 */
public class Host {

    /**
     * Grants to the test application, so the app's permission checks pass for every name given
     * here.
     */
    public static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Starts the next activity of the app's that the given one asked for, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Activity from) throws ClassNotFoundException {
        // Each call takes the next intent off the queue of started activities, so one skipped here
        // is gone for later calls too.
        Intent intent = shadowOf(from).getNextStartedActivity();
        // the system's own permission prompt is no activity of the app's
        while (intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        // The cast is unchecked: a caller expecting another activity type gets a
        // ClassCastException where it assigns the result.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, post-create, resume and visible, with
        // the intent it was started by.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Starts the permission prompt that was asked for and denies every permission in it. */
    public static void denyPrompt(Activity from) throws ClassNotFoundException {
        // The prompt is the next activity with a component that the given one started.
        Activity prompt = startNext(from);
        ShadowActivity.PermissionsRequest request = shadowOf(prompt).getLastRequestedPermission();
        // One result per requested permission, all denied, in the order they were asked for.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, PackageManager.PERMISSION_DENIED);
        ((androidx.core.app.ActivityCompat.OnRequestPermissionsResultCallback) prompt)
                .onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /**
     * The set that startHome grants, and that tests building the home screen themselves grant
     * first.
     */
    public static final String[] ALL_PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.INTERNET,
            Manifest.permission.CAMERA, Manifest.permission.WAKE_LOCK, Manifest.permission.ACCESS_NETWORK_STATE};

    /** The way in, every permission granted: the landing screen, then the home screen it opens. */
    public static HomeScreenActivity startHome(String speedUnit) {
        grant(ALL_PERMISSIONS);
        // Runs before the unit is stored; the home screen is only built after the commit below.
        Robolectric.buildActivity(LandingActivity.class).setup();
        // commit() writes at once, so the unit is stored before the home screen is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("Settings", Context.MODE_PRIVATE).edit().putString("speed_unit", speedUnit).commit();
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        // Runs the work the home screen posted to the main looper during setup before the test
        // looks at it.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    /** The device has a compass: the feature and the two sensors it reads. */
    public static void compass() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS, true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // An accelerometer and a magnetic field sensor, besides the compass feature flag.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
    }

    /** Whether the compass listens to the sensors now. */
    public static boolean compassListening() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Any registered CompassListener counts, however many there are.
        return shadowOf(sensors).getListeners().stream().anyMatch(l -> l instanceof CompassListener);
    }

    /** Neither wifi nor mobile data is connected. */
    public static void offline() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // Each type is registered as not connected but available, with subtype 0.
            shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
        // With no active network, getActiveNetworkInfo() returns null.
        shadowOf(manager).setActiveNetworkInfo(null);
    }

    /** A GPS fix through Android's location manager, one second after the last one. */
    public static Location fix(double lat, double lng, float speed, double altitude, float bearing) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setSpeed(speed);
        location.setAltitude(altitude);
        location.setBearing(bearing);
        // The clock moves before the times are read, so consecutive fixes are a second apart in
        // elapsed realtime.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        // Delivers the callbacks the fix posted before returning.
        shadowOf(Looper.getMainLooper()).idle();
        return location;
    }

    /** Runs the main looper until the condition holds, for work that other threads hand back. */
    public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // 250 rounds of 20 ms give about five seconds before the AssertionError; the condition is
        // checked before the first sleep.
        for (int i = 0; i < 250; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
            // Each round idles the main looper so results that other threads post to it get
            // delivered.
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("timed out");
    }

    /** The first visible view below root whose text is the given one. */
    public static View withText(View root, String text) {
        // Depth first, children in index order; a null root gives null, and a null text would
        // throw.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
