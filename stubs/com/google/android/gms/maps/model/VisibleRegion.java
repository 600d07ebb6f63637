// Stand-in for Google Maps' VisibleRegion (Google Play services can't be had here).
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLng farLeft;
    public final LatLng farRight;
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
        farRight = latLngBounds.northeast;
        farLeft = new LatLng(latLngBounds.northeast.latitude, latLngBounds.southwest.longitude);
    }
}
