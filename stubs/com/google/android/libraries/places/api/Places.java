// Stand-in for the Google Places SDK (the Places service can't be had here): keeps nothing.
package com.google.android.libraries.places.api;

import android.content.Context;

public final class Places {

    /**
     * Does nothing; the real SDK sets up its client.
     */
    public static void initialize(Context context, String apiKey) {
    }
}
