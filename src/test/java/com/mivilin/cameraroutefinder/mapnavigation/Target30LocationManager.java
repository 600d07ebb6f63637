package com.mivilin.cameraroutefinder.mapnavigation;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The location manager as a device runs it for this app, which targets SDK 30: the GpsStatus
 * listener calls stay allowed (Robolectric refuses them for every app above SDK 30).
 */
@Implements(LocationManager.class)
public class Target30LocationManager extends ShadowLocationManager {

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
    }
}
