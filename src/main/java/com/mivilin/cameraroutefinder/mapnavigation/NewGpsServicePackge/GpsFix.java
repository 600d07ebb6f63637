/*
 * Holds one track point as nine independent fields behind plain getters and setters. Nothing is
 * validated or derived, so unset numbers read as zero and the address as null. The meaning a field
 * carries is whatever its writer puts there.
 */
package com.mivilin.cameraroutefinder.mapnavigation.NewGpsServicePackge;

/**
 * One stored track point. TrackDao keeps the point's direction in accuracy, its row id in
 * duration and its elevation in feet in totalDistance.
 */
public class GpsFix {
    private double latitude;
    private double longitude;
    private long time;
    /**
     * This is a float, so a direction stored here keeps only about seven significant digits; for
     * example, 123.456789 reads back near 123.45679.
     */
    private float accuracy;
    private float speed;
    private String address;
    private double distance;
    private double totalDistance;
    /**
     * This is a long, so any int or long row id fits without narrowing.
     */
    private long duration;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public double getTotalDistance() {
        return totalDistance;
    }

    public void setTotalDistance(double totalDistance) {
        this.totalDistance = totalDistance;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }
}
