package com.mivilin.cameraroutefinder.mapnavigation.NewGpsServicePackge;

/**
 * Event posted on the event bus when the tracking screen has drawn its track ("start").
 */
public class GpsServiceEvent {
    /**
     * Compared as text; "start" is what the tracking screen posts.
     */
    public final String message;

    public GpsServiceEvent(String message) {
        this.message = message;
    }
}
