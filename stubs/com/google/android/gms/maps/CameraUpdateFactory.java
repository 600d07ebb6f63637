// Stand-in for Google Maps' CameraUpdateFactory (Google Play services can't be had here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate((from, w, h) -> new CameraPosition(target, zoom, from.tilt, from.bearing));
    }
}
