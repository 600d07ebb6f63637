/*
 * Runs as a foreground service that follows GPS fixes while a track is recorded. onCreate shows
 * the tracking notification, reads the current track id from the "mytrack" preferences, marks
 * "stats" as "on" and registers for GPS updates. Each fix is turned into a speed string in the
 * user's chosen unit, shown in the notification and handed, with the track id and the TrackDao, to
 * a LocationTracker. onDestroy undoes the registration, deletes track.json, sets "stats" to "off"
 * and marks the track suspended unless its status is "off". The fields set in onCreate are shared
 * state that both callbacks and onDestroy rely on.
 */
package com.mivilin.cameraroutefinder.mapnavigation.NewGpsServicePackge;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.mivilin.cameraroutefinder.mapnavigation.R;
import com.mivilin.cameraroutefinder.mapnavigation.StartTracking.MapsActivityForMaps;
import com.mivilin.cameraroutefinder.mapnavigation.database.TrackDao;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.NumberFormat;
import java.util.Locale;

public class NewGpsServices extends Service implements LocationListener, GpsStatus.Listener, Thread.UncaughtExceptionHandler {

    /**
     * Stays null when onCreate returns early for lack of permission; onDestroy uses that null to
     * tell the two paths apart.
     */
    public LocationManager locationManager;
    public NotificationManager mNM;

    /**
     * Set true in the constructor and not changed in the shown code; passed to lt with every fix.
     */
    boolean tracking ;
    File myFile ;
    LocationTracker lt;
    TrackDao db;
    PendingIntent mContentIntent;
    /**
     * The current track id, read in onCreate from the "mytrack" preferences as a long, narrowed to
     * int, and 0 when no id is stored.
     */
    int id ;
    NumberFormat numberFormat;

    /**
     * Runs before onCreate, so speed and tracking hold their starting values before the first fix
     * arrives.
     */
    public  NewGpsServices(){
        new Location("last");
        speed="0";

        tracking = true;

    }
    @SuppressLint("StringFormatMatches")
    public void showForegroundNotification(String contentTitle, String contentText) {

        // mContentIntent is null on the early-return path of onCreate, so that notification opens
        // nothing when tapped.
        Notification.Builder nbuilder = new Notification.Builder(getBaseContext())
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setTicker(getString(R.string.running))
                .setSmallIcon(R.drawable.noti)
                .setContentIntent(mContentIntent);
        mNM=(NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // From Android O on, a notification must name a channel; creating one with an id that
        // already exists again is accepted by the platform.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel notificationChannel = new NotificationChannel(getResources().getString(R.string.noti_id), "NOTIFICATION_CHANNEL_NAME", importance);

            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);


            notificationChannel.enableVibration(true);
            notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});


            nbuilder.setChannelId(getResources().getString(R.string.noti_id));

            mNM.createNotificationChannel(notificationChannel);

        }

        // The id is the noti_id string resource's int; showNotification posts under the same id,
        // so each update replaces this foreground notification instead of adding a second one.
        startForeground(R.string.noti_id, nbuilder.build());

    }

    public void showNotification(String contentTitle, String contentText) {
        Notification.Builder nbuilder = new Notification.Builder(getBaseContext())
                .setContentTitle(contentTitle)
                .setContentText(contentText)
                .setTicker(getString(R.string.running))
                .setSmallIcon(R.drawable.noti)
                .setContentIntent(mContentIntent);
        // The channel that showForegroundNotification created.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            nbuilder.setChannelId(getResources().getString(R.string.noti_id));

        Notification notification = nbuilder.build();
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(R.string.noti_id, notification);
    }
    SharedPreferences settings;
    String speedUnit;

    @Override
    public void onCreate() {

        numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        numberFormat.setMaximumFractionDigits(2);


        Log.i("service", "Oncreate called");
        settings = getSharedPreferences("Settings", MODE_PRIVATE);
        getSharedPreferences("interval", MODE_PRIVATE);

        // Without either location permission the service only shows the notification that its
        // foreground start owes, and returns early. Fields such as lt, db, myFile and
        // locationManager then stay null, and onDestroy releases only the notification.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ) {
            showForegroundNotification("Tracking", "Using GPS services to find locations");
            return;
        }

        // Tapping the tracking notification brings the map screen back to the front.
        Intent notificationIntent = new Intent(this, MapsActivityForMaps.class);

        // CLEAR_TOP with SINGLE_TOP reuses a map screen already on top of the task, which gets the
        // intent through onNewIntent, and clears any activities above it.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        mContentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            showForegroundNotification("Tracking", "Using GPS services to find locations");
        }

        // Points to track.json in the root of external storage; onDestroy deletes it if it exists.
        myFile = new File(Environment.getExternalStorageDirectory(), "track.json");

        db = new TrackDao(getApplicationContext());

        SharedPreferences settings1 = getSharedPreferences("mytrack", MODE_PRIVATE);
        // Stored as a long and cast to int; with no stored id the service works on id 0.
        id = (int) settings1.getLong("id", 0);
        SharedPreferences settings4 = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorf = settings4.edit();
        // Stays "on" while the service runs; onDestroy writes "off" on its full path.
        editorf.putString("stats", "on");
        editorf.apply();


        String track_status;
        track_status = db.getTrackStatus(id);

        // A stored status of "suspend" picks the LocationTracker constructor that takes true; any
        // other status picks the one-argument form.
        if (track_status.equals("suspend")) {
            lt = new LocationTracker(getApplicationContext(), true);
        } else {
            lt = new LocationTracker(getApplicationContext());
        }

        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return ;

        locationManager.addGpsStatusListener(this);
        // GPS provider only, with a minimum time of 600 ms and a minimum distance of 0, so fixes
        // arrive even when the device does not move.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 600L,
                0, this);


    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the restart may
        // pass a null intent, which is not read here.
        return START_STICKY;
    }

    /**
     * The last speed text in the user's unit, or "0" when a fix has no speed.
     */
    String speed ="0";

    @Override
    public void onLocationChanged(Location location) {
        double lat = location.getLatitude();
        double lon = location.getLongitude();

        if (location.hasSpeed()) {
            // The unit is read on every fix, so a change in settings applies to the next one. At
            // 10 m/s: km/h gives 36, mi/h gives 36 × 0.62137 = 22.37 shown as "22", and knots
            // gives 36 × 0.539957 = 19.44 shown as "19". An unrecognised unit keeps the km/h
            // value.
            speedUnit=settings.getString("speed_unit", "km/h");
            // Location speed is in m/s; 3.6 converts it to km/h.
            speed = String.format(Locale.ENGLISH,"%.0f", (location.getSpeed() * 3.6));
            if("mi/h".equals(speedUnit)){
                speed = String.format(Locale.ENGLISH, "%.0f", (location.getSpeed() * 3.6 * 0.62137119));}
            else if("knots".equals(speedUnit)){
                speed = String.format(Locale.ENGLISH, "%.0f", (location.getSpeed() * 3.6 * 0.539957));}
            Log.i("GPS Service", "longitude=" + location.getLongitude() + " Latitude=" + location.getLatitude() + " Speed " + speed + " "+speedUnit);
        } else
            speed = "0";

        // Rewrites the notification on every fix, under the same id as the foreground
        // notification.
        showNotification("Tracking", "Speed: " + speed);

        // lt receives the speed already formatted in the chosen unit, not in m/s.
        lt.onLocationUpdate(tracking, id, location.getLatitude(),
                location.getLongitude(), speed, location, db);
    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onGpsStatusChanged(int event) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Early-return path from onCreate: only the notification is removed, and the track status,
        // the file and "stats" are left as they are.
        if (locationManager == null) {
            stopForeground(true);
            return;
        }
        locationManager.removeUpdates(this);
        locationManager.removeGpsStatusListener(this);
        if (myFile.exists())
            myFile.delete();


        SharedPreferences settings4 = getApplicationContext().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor1 = settings4.edit();
        editor1.putString("stats", "off");
        editor1.apply();


        // Any status other than "off" is passed to setTrackStatusSuspended, and onCreate checks
        // for "suspend" when it picks the LocationTracker constructor.
        String track_status = db.getTrackStatus(id);
        if (!track_status.equals("off")) {
            db.setTrackStatusSuspended(id);
        }
        EventBus.getDefault().unregister(this);
        Log.i("service", "OnDestroy called");

        stopForeground(true);

    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        ex.printStackTrace();
        SharedPreferences settings = getSharedPreferences("mytrack",
                Context.MODE_PRIVATE);
        // Uses -1 as the default, unlike onCreate's 0, so when no track id is stored no error row
        // is written. This local id hides the field of the same name.
        int id = (int) settings.getLong("id", -1);
        if (id == -1) {
            return;
        }
        db.insertError(id + "", "Error in Tracking Activity\n"
                + ex.getMessage());
    }
}
