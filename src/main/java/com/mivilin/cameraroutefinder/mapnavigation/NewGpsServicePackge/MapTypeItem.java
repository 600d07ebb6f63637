package com.mivilin.cameraroutefinder.mapnavigation.NewGpsServicePackge;

/**
 * Event posted on the event bus when the tracking screen pauses ("stop").
 */
public class MapTypeItem {
    /**
     * "stop" is the text posted when the tracking screen pauses.
     */
    public final String message;

    public MapTypeItem(String message) {
        this.message = message;
    }
}
