// Stand-in for Firebase Analytics (the analytics service can't be had here): keeps nothing.
package com.google.firebase.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {

    public static final class Param {
        public static final String ITEM_ID = "item_id";
        public static final String CONTENT_TYPE = "content_type";
    }

    public static final class Event {
        public static final String SELECT_CONTENT = "select_content";
    }

    public static FirebaseAnalytics getInstance(Context context) {
        return new FirebaseAnalytics();
    }

    /**
     * Drops every event, unlike Firebase Analytics, which records and uploads it.
     */
    public void logEvent(String name, Bundle params) {
    }

    public void setCurrentScreen(Activity activity, String screenName, String screenClass) {
    }
}
