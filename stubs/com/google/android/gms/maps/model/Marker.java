// Stand-in for Google Maps' Marker (Google Play services can't be had here): keeps what it was
// drawn with and whether its info window is open.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final LatLng position;
    private final float rotation;
    private final boolean flat;
    private final GoogleMap map;
    private String title;
    private final String snippet;
    private BitmapDescriptor icon;
    private boolean infoWindowShown;

    /**
     * Public here, while Google Maps hands out markers only through GoogleMap.addMarker.
     */
    public Marker(MarkerOptions options, GoogleMap map) {
        this.map = map;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        rotation = options.rotation;
        flat = options.flat;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean isFlat() {
        return flat;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void showInfoWindow() {
        for (Marker marker : map.getMarkers()) {
            marker.infoWindowShown = false;
        }
        infoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        map.getMarkers().remove(this);
    }
}
