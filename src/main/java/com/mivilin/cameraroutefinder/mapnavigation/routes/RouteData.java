/*
 * Holds one route's endpoints, their names, and the distance and duration as text. It has setters
 * only and stores each value as given.
 */
package com.mivilin.cameraroutefinder.mapnavigation.routes;

import com.google.android.gms.maps.model.LatLng;

/**
 * A planned route as stored in the "Route_Draw" preferences.
 */
public class RouteData {
    private LatLng startPoint;
    private LatLng endPoint;
    private String startName;
    private String endName;
    /**
     * Distance and duration are strings, so any unit or formatting is left to whoever sets them.
     */
    private String distance;
    private String duration;

    public void setStartPoint(LatLng startPoint) {
        this.startPoint = startPoint;
    }

    public void setEndPoint(LatLng endPoint) {
        this.endPoint = endPoint;
    }

    public void setStartName(String startName) {
        this.startName = startName;
    }

    public void setEndName(String endName) {
        this.endName = endName;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }
}
