package com.mivilin.cameraroutefinder.mapnavigation;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The "Settings" preferences that the settings screen writes.
 */
public class PreferencesHelper {

    /**
     * GraphFragment reads the same "Settings" name directly, so both must stay the same.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }
}
