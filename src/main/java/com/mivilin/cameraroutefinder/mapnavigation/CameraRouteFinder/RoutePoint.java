package com.mivilin.cameraroutefinder.mapnavigation.CameraRouteFinder;

import com.google.android.gms.maps.model.LatLng;

/**
 * One sampled point along the sight line: where it is, how far from the start in km, the
 * terrain's altitude there, and the sight line's altitude there.
 */
public class RoutePoint {
    /**
     * RouteFragment draws these into the sight line; the first point's location is the start
     * marker.
     */
    private LatLng location;
    /**
     * Kilometres from the first point; RouteFragment shows it as the destination's distance.
     */
    private double distance;
    private double altitude;
    private double lineAltitude;

    public LatLng getLocation() {
        return location;
    }

    public void setLocation(LatLng location) {
        this.location = location;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getAltitude() {
        return altitude;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setLineAltitude(double lineAltitude) {
        this.lineAltitude = lineAltitude;
    }
}
