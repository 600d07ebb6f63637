/*
 * Stores one city string in the activity's private preferences under the key city, and getCity
 * returns a fixed default when none has been saved.
 */
package com.mivilin.cameraroutefinder.mapnavigation.n;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class CityPreferences {
    SharedPreferences prefs;

    public CityPreferences(Activity activity) {
        prefs = activity.getPreferences(Context.MODE_PRIVATE);
    }

    public String getCity() {
        return prefs.getString("city", "karachi, pk");
    }

    public void setCity(String newCity) {
        prefs.edit().putString("city", newCity).commit();
    }

}
