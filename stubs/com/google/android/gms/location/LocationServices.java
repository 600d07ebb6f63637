// Stand-in for Google Play services' LocationServices (Play services can't be had here).
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
