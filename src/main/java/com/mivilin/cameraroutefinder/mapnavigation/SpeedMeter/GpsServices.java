/*
 * A started Android service that, when created, opens the private "Settings" preferences and the
 * "interval" preferences, builds a PendingIntent that brings MapsActivityForMaps to the front, and
 * checks for location permission. It refuses binding and asks the system to restart it if it is
 * killed. On destroy it leaves the foreground state and removes its notification.
 */
package com.mivilin.cameraroutefinder.mapnavigation.SpeedMeter;

import android.Manifest;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.GpsStatus;
import android.location.Location;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.mivilin.cameraroutefinder.mapnavigation.StartTracking.MapsActivityForMaps;

public class GpsServices extends Service implements GpsStatus.Listener {
    SharedPreferences settings;

    public GpsServices() {
        new Location("last");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind, so the service runs only through startService.
        return null;
    }

    @Override
    public void onCreate() {
        settings = getSharedPreferences("Settings", MODE_PRIVATE);
        getSharedPreferences("interval", MODE_PRIVATE);


            Intent notificationIntent = new Intent(this, MapsActivityForMaps.class);
            // CLEAR_TOP together with SINGLE_TOP reuses an existing MapsActivityForMaps at the top
            // of the stack and delivers the intent to it, instead of stacking a new instance.
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                    notificationIntent, 0);



            // The early return happens only when both fine and coarse location are denied; either
            // permission alone lets onCreate run to its end.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                return;
            }

        }





    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY makes the system recreate the service after killing it and call
        // onStartCommand again, possibly with a null intent.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the notification tied to the foreground state.
        stopForeground(true);
    }

    @Override
    public void onGpsStatusChanged(int i) {

    }
}
