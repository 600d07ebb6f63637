// Stand-in for Google Maps' UiSettings (Google Play services can't be had here): keeps the flags.
package com.google.android.gms.maps;

public final class UiSettings {
    public boolean allGestures = true;
    public boolean compass = true;
    public boolean indoorLevelPicker = true;
    public boolean mapToolbar = true;
    public boolean myLocationButton = true;
    public boolean rotateGestures = true;
    public boolean scrollGestures = true;
    public boolean tiltGestures = true;

    /**
     * Leaves the rotate, scroll and tilt flags untouched, unlike Google Maps, where this switches
     * all gestures on or off together.
     */
    public void setAllGesturesEnabled(boolean enabled) {
        allGestures = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setIndoorLevelPickerEnabled(boolean enabled) {
        indoorLevelPicker = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGestures = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }
}
