package com.mivilin.cameraroutefinder.mapnavigation;

import android.location.GpsStatus;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

/**
 * The location manager as a device runs it for this app, which targets SDK 30: the GpsStatus
 * listener calls stay allowed (Robolectric refuses them for every app above SDK 30), and the
 * listeners are kept as a device keeps them.
 */
@Implements(LocationManager.class)
public class Target30LocationManager extends ShadowLocationManager {

    /**
     * Kept in the order added; no listener is ever held twice.
     */
    private final List<GpsStatus.Listener> gpsStatusListeners = new ArrayList<>();

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        // Adding a listener already held returns true and keeps a single copy.
        return gpsStatusListeners.contains(listener) || gpsStatusListeners.add(listener);
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.remove(listener);
    }

    @Override
    public List<GpsStatus.Listener> getGpsStatusListeners() {
        // The held list itself, so a caller sees later adds and removes.
        return gpsStatusListeners;
    }
}
