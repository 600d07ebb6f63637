/*
 * Plain holder for four long time values of a timed span, with one getter and setter per field and
 * no checks linking them.
 */
package com.mivilin.cameraroutefinder.mapnavigation.NewGpsServicePackge;

public class TimeRecord {
    private long startTime;
    private long endTime;
    private long lastTime;
    /**
     * Stored on its own; nothing here derives it from the start, end or last times.
     */
    private long elapsedTime;


    public long getElapsedTime() {
        return elapsedTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getLastTime() {
        return lastTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setElapsedTime(long elapsedTime) {
        this.elapsedTime = elapsedTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setLastTime(long lastTime) {
        this.lastTime = lastTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }
}
