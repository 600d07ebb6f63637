/*
 * Caches one LocationManager in a static field; requestLocationSettings creates it on first use if
 * initSettingsClient was not called. It opens the system location settings screen only when the
 * GPS provider is off, and it neither waits for nor checks the user's choice.
 */
package com.mivilin.cameraroutefinder.mapnavigation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

/**
 * Checks the device's location setting and asks the user to turn location on.
 */
public class LocationSettingsHelper {
    private static LocationManager locationManager;

    public static void initSettingsClient(Activity activity) {
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    public static void requestLocationSettings(Activity activity) {
        if (locationManager == null) {
            initSettingsClient(activity);
        }
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
        }
    }
}
