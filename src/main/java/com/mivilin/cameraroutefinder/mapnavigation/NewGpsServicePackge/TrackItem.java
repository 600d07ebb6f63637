/*
 * Mutable holder for one history row, written by TrackDao and read by the history list. The
 * strings start null, trackId starts at 0 and ended starts false, and each getter returns exactly
 * what was set.
 */
package com.mivilin.cameraroutefinder.mapnavigation.NewGpsServicePackge;

/**
 * One row of the track history: the track's id and label, with the dates, times and addresses
 * that TrackDao fills from its first and last points.
 */
public class TrackItem {
    /**
     * An int; the history screen widens it to long when it passes the id on as the intent extra.
     */
    private int trackId;
    private String timestamp;
    private String date;
    private String startDate;
    private String trackDate;
    private String startTime;
    private String endTime;
    private String startPoint;
    private String endPoint;
    /**
     * Decides whether the history list shows startPoint and endPoint or the not-found text in
     * place of both.
     */
    private boolean ended;

    public int getTrackId() {
        return trackId;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getTrackDate() {
        return trackDate;
    }

    public void setTrackDate(String trackDate) {
        this.trackDate = trackDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getStartPoint() {
        return startPoint;
    }

    public void setStartPoint(String startPoint) {
        this.startPoint = startPoint;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public boolean isEnded() {
        return ended;
    }

    public void setEnded(boolean ended) {
        this.ended = ended;
    }
}
