/*
 * A bound service that tracks location through GPS and rebroadcasts each fix. onCreate builds a
 * LocationListener that sends a "location_update" broadcast holding the longitude and latitude,
 * and that opens the system location settings when the provider is disabled. It then registers
 * that listener with the LocationManager, but only if fine or coarse location is granted.
 * onDestroy unregisters it. Clients bind through an empty LocalBinder, and returning true from
 * onUnbind makes later binds go through onRebind.
 */
package com.mivilin.cameraroutefinder.mapnavigation.StartTracking;

import android.Manifest;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

public class ServiceGPS extends Service {
    private static String TAG = "Bound_Service";
    /**
     * LocalBinder declares no members, so a bound client receives a handle but no accessor to this
     * service.
     */
    private IBinder binder = new ServiceGPS.LocalBinder();
    private LocationManager locationManager;
    private LocationListener locationListener;

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG, "in onBind");
        return binder;
    }


    public class LocalBinder extends Binder {
    }

    @Override
    public void onCreate() {
        Toast.makeText(getApplicationContext(), "onCreate of service", Toast.LENGTH_LONG).show();

        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {

                // Receivers match on the action "location_update" and read the coordinates as
                // doubles under "longi" and "lati".
                Intent intent = new Intent("location_update");
                intent.putExtra("longi",location.getLongitude());
                intent.putExtra("lati",location.getLatitude());
                sendBroadcast(intent);
                Log.i(TAG, "longitude="+location.getLongitude()+" Latitude="+location.getLatitude());

            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {
                Intent i = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // NEW_TASK is needed because a Service context has no task of its own from which
                // to start an activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        };

        locationManager = (LocationManager) this.getApplicationContext().getSystemService(LOCATION_SERVICE);

        // Check Location Permission before requesting location updates
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Without either permission the listener is created but never registered, so no
            // broadcasts follow.
            return;
        }
        // A minTime of 10000 ms with a minDistance of 0 limits updates by time only, to about one
        // every 10 seconds, even when the device is standing still.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, locationListener);


    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "destroy");
        super.onDestroy();
        // The null check covers a service destroyed before onCreate set locationManager; once set,
        // removeUpdates runs even if the permission check skipped registration.
        if(locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }

    @Override
    public void onRebind(Intent intent) {
        Log.i(TAG, "in onRebind");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG, "in onUnbind");
        // Returning true makes the system call onRebind instead of onBind when a client binds
        // again after all clients have unbound.
        return true;
    }

}
