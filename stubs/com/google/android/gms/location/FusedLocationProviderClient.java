// Stand-in for Google Play services' FusedLocationProviderClient (Play services can't be had
// here): the last location is Android's LocationManager's last known GPS fix, as a real Task.
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FusedLocationProviderClient {
    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    @SuppressLint("MissingPermission")
    public Task<Location> getLastLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return Tasks.forResult(manager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }
}
