/*
 * Runs the home screen: a map with stored place markers and a scaled grid, a speedometer, an
 * altimeter with a per-minute change, a compass, a clock and a navigation drawer that leads to
 * tracking, history, file import and export, and the camera route finder. Position arrives on two
 * paths. GPS fixes from LocationManager reach onLocationChanged, which updates altitude, speed,
 * heading and map centring. "location_update" broadcasts and the fused last location go through
 * updateMyLocation. onCreate wires the views, starts the services and background threads and asks
 * for the map, and onMapReady then sets up markers, grid, receiver and last location. onResume
 * re-registers the location and GPS status listeners and redraws markers, while onPause and
 * onDestroy undo them. Starting tracking passes a confirm dialog, a permission check, an internet
 * check and an optional interstitial ad before the tracking map replaces this activity.
 */
package com.mivilin.cameraroutefinder.mapnavigation.Main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.content.ContextCompat;

import com.mivilin.cameraroutefinder.mapnavigation.CameraRouteFinder.CameraRouteFinder;
import com.mivilin.cameraroutefinder.mapnavigation.History.Maps_show_path;
import com.mivilin.cameraroutefinder.mapnavigation.History.history;
import com.mivilin.cameraroutefinder.mapnavigation.LocationSettingsHelper;
import com.mivilin.cameraroutefinder.mapnavigation.MarkerItem;
import com.mivilin.cameraroutefinder.mapnavigation.NewGpsServicePackge.NewGpsServices;
import com.mivilin.cameraroutefinder.mapnavigation.NewGpsServicePackge.MapHelper;
import com.mivilin.cameraroutefinder.mapnavigation.PreferencesHelper;
import com.mivilin.cameraroutefinder.mapnavigation.R;
import com.mivilin.cameraroutefinder.mapnavigation.Settings.setting;
import com.mivilin.cameraroutefinder.mapnavigation.SpeedMeter.GpsServices;
import com.mivilin.cameraroutefinder.mapnavigation.SpeedMeter.SpeedMonitor;
import com.mivilin.cameraroutefinder.mapnavigation.StartTracking.MapsActivityForMaps;
import com.mivilin.cameraroutefinder.mapnavigation.StartTracking.ServiceGPS;
import com.mivilin.cameraroutefinder.mapnavigation.n.CityPreferences;
import com.mivilin.cameraroutefinder.mapnavigation.o.CompassListener;
import com.mivilin.cameraroutefinder.mapnavigation.o.DirectionNames;
import com.mivilin.cameraroutefinder.mapnavigation.h.GridOverlay;
import com.mivilin.cameraroutefinder.mapnavigation.database.TrackDao;
import com.mivilin.cameraroutefinder.mapnavigation.routes.RouteData;
import com.mivilin.cameraroutefinder.mapnavigation.ads.AdsHelper;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.DexterError;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.PermissionRequestErrorListener;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.karumi.dexter.listener.single.PermissionListener;
import com.mshohrat.speedometer.Speedometer;
import com.akexorcist.localizationactivity.ui.LocalizationActivity;

import dialogs.action.base.ActionDialog;
import dialogs.action.base.DialogAction;
import dialogs.header.base.HeaderDialog;
import dialogs.header.base.style.HeaderStyle;
import dialogs.styled.base.InfoDialog;
import dialogs.styled.base.StandardDialog;
import filechooser.ChooserDialog;
import filechooser.DirAdapter;
import tips.PageStyle;
import tips.ShowMode;
import tips.TipItem;
import tips.TipsFragment;

import java.io.File;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HomeScreenActivity extends LocalizationActivity implements
        NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback, LocationListener, GpsStatus.Listener, GoogleMap.OnCameraIdleListener
        ,Thread.UncaughtExceptionHandler {

    /**
     * Recipient placed in the EXTRA_EMAIL array of the feedback mail intent.
     */
    public static String feedbackEmail = "feedback@mail.example";
    /**
     * Opened when the "Website" span in the privacy text is tapped.
     */
    public static String websiteUrl = "https://www.website.example/";

    /**
     * Set to this near the end of onCreate; fetchLastLocation uses it as the context and listener
     * owner for the fused client.
     */
    Activity hostActivity;
    /**
     * Ensures the clock loop swaps the HUD text to the slow-GPS message only once.
     */
    boolean gpsTimeoutShown =false;
    public GoogleMap googleMap;
    /**
     * Whole-foot altitude of the previous per-minute reading, the base that altitudeDiff is
     * measured from.
     */
    int lastAltitudeFt =0;
    int altitudeDiff =0;
    /**
     * False until the first fix writes the altitude label; after that the difference refreshes
     * only once a minute.
     */
    Boolean altitudeShown=false;
    private ImageView compassImage;
    private ImageView pinImage;
    private DirectionNames degreeFormatter;
    private TextView degreesText;
    /**
     * Heading the dial was last animated to; rotateCompass starts the next rotation from it so the
     * dial turns on from where it stopped.
     */
    private float compassDegrees;
    private CompassListener compassSensor;
    /**
     * Read from the "Settings" prefs in onCreate; onLocationChanged converts only for "mi/h" and
     * "knots", and any other value shows km/h.
     */
    public String speedUnit = "km/h";
    Boolean hasCompass=true;
    Boolean mapsChecked=false;
    /**
     * Static editor on the "internet" prefs, created in onCreate; startTracking writes "without
     * internet" and "check for maps" through it, so onCreate must have run first.
     */
    public static SharedPreferences.Editor internetPrefsEditor;
    /**
     * Latest position from a broadcast or the fused client; both stay null until one arrives.
     */
    public Double latitude = null;
    public Double longitude = null;
    /**
     * Current "location_update" receiver; registerLocationReceiver swaps it for a new one, while
     * onPause and onDestroy unregister it.
     */
    BroadcastReceiver locationReceiver = null;
    /**
     * True while the meter fragment is shown: it keeps the track button hidden on each fix and
     * lets onLocationChanged look up the city. onBackPressed clears it.
     */
    public Boolean instrumentPanelShown = false;
    private LocationManager locationManager;
    /**
     * Recreated in onCreate, onStart and showInstrumentPanel; saveLocationName and the high-speed
     * check in onLocationChanged call into it.
     */
    MeterFragment metersFragment = null;
    private SpeedMonitor.SpeedListener speedMeterListener;
    /**
     * Static, so it outlives one activity instance; onPause saves it to default prefs as JSON and
     * onResume reloads it when it is not active.
     */
    private static SpeedMonitor speedMeterState;
    private SharedPreferences defaultPrefs;
    SharedPreferences settingsPrefs;
    /**
     * Chooses the speedometer's maximum and which range pref supplies the speed limit in onCreate.
     */
    public String speedMode = "low_speed";
    /**
     * Starting limit; onCreate overwrites it from the pref for a known mode, and it stays 40 if
     * the mode matches no branch.
     */
    int speedLimit = 40;
    /**
     * Grows by one entry per fix: that fix's altitude in whole feet.
     */
    public List<Integer> altitudeReadings =new ArrayList<>();
    /**
     * Written by the touch listener on the UI thread and read and reset by the idle timer thread,
     * hence volatile.
     */
    volatile long lastTouchTime=System.currentTimeMillis();
    /**
     * "adprefs" store whose four counters onCreate zeroes unless the launching intent carries
     * "backchk" true.
     */
    SharedPreferences adPrefs=null;
    /**
     * Set once fine location is granted in startTracking.
     */
    boolean permissionGranted;
    Looper looper;
    /**
     * Background-priority thread started in onCreate and quit in onDestroy; looper is its message
     * loop.
     */
    HandlerThread handlerThread;
    /**
     * Becomes true on the first fix or when onMapReady finishes its setup; whichever comes first
     * dismisses the progress HUD, and it also stops the 90 s timeout message.
     */
    boolean hasGpsFix=false;
    /**
     * Created in onMapReady before the camera idle listener is attached, so onCameraIdle always
     * finds it.
     */
    private GridOverlay gridOverlay;
    private String chooserStartPath;
    /**
     * Clock time in ms at which the altitude difference next refreshes; always set to now plus
     * 60000.
     */
    long nextAltitudeUpdate=0;
    /**
     * Keeps onMapReady from adding markers when onResume has already drawn them; onResume clears
     * it and sets it again once googleMap exists.
     */
    boolean markersAdded=false;
    /**
     * Sharing choice from the last confirm dialog, passed as "isfromShare" when a live track
     * reopens the tracking map.
     */
    boolean isSharing=false;
    /**
     * Set just before the tracking map opens; the confirm dialog ignores Yes while it is true, and
     * onResume clears it.
     */
    boolean trackingStarted=false;
    /**
     * Lets onResume redraw the stored route only after onMapReady completed its setup.
     */
    boolean mapReady=false;
    /**
     * Cleared in onCreate when a live track sends the user straight to tracking, so onMapReady
     * skips the route.
     */
    public boolean shouldRestoreRoute =true;
    /**
     * Zero stands for no fix yet: the first fix seeds it and starts the altitude clocks. Later it
     * holds the mean of at most six altitudes.
     */
    public double averageAltitude = 0;
    /**
     * Time of the last per-minute altitude sample, moved on each time a sample is taken.
     */
    public long lastAltitudeSampleTime=0;
    /**
     * Climb in whole feet over about 14 minutes, set by updateAltitudeTrend.
     */
    public int altitudeGain =0;
    public  int sampleCounter=  0;
    /**
     * Set on the first fix; updateAltitudeTrend measures its 15-minute and one-hour thresholds
     * from it.
     */
    public long firstFixTime;
    /**
     * First six altitudes in metres, averaged by updateAltitudeAverage.
     */
    List<Double> recentAltitudes = new ArrayList<>();
    /**
     * One altitude in metres about every minute; updateAltitudeTrend reads entries 14 and 59 back
     * from the newest.
     */
    List<Double> altitudeSamples = new ArrayList<>();

    /**
     * Empty until geocoding succeeds while the panel is shown; after that no further lookup is
     * made.
     */
    String cityName = "";
    /**
     * Previous fix, used to derive a heading on devices without a compass sensor.
     */
    Location lastLocation=null;
    /**
     * Set by the idle timer thread and consumed on the main thread by onLocationChanged; it starts
     * true so the first fix centres the map.
     */
    volatile boolean shouldCenterMap=true;
    Thread clockThread, idleTimer;
    /**
     * Default exception handler found in onCreate; uncaughtException passes exceptions on to it,
     * and onDestroy puts it back.
     */
    Thread.UncaughtExceptionHandler previousHandler;
    /**
     * Markers now on the map, so addPlaceMarkers can remove them before drawing a fresh set.
     */
    List<Marker> placeMarkers = new ArrayList<>();
    /**
     * Builds the sensor callback: each heading is posted to the UI thread, where the dial rotates
     * and the label shows its direction name. The second value is ignored.
     */
    private CompassListener.OrientationCallback createCompassListener() {
        return new CompassListener.OrientationCallback() {
            @Override
            public void onHeadingChanged(final float degrees, float secondValue) {
                HomeScreenActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HomeScreenActivity.this.rotateCompass(degrees);
                        HomeScreenActivity.this.setDegreesText(degrees);
                        if (instrumentPanelShown) {
                        }
                    }
                });
            }
        };
    }

    private void registerLocationReceiver() {
        // The receiver this replaces is unregistered first, so only one stays registered.
        try {
            if (locationReceiver != null) unregisterReceiver(locationReceiver);
        } catch (IllegalArgumentException ex) {
            // it was not registered
        }
        locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Extract Value from the broadcast message
                Bundle extras = intent.getExtras();
                // A broadcast without extras is dropped.
                if (extras == null) return;
                Object lati = extras.get("lati");
                Object longi = extras.get("longi");
                // Both values must be boxed Doubles; a missing key or another type, such as a
                // String, leaves the stored position unchanged.
                if (!(lati instanceof Double) || !(longi instanceof Double)) return;
                latitude = (Double) lati;

                Log.i("Weather updated", "onReceive: " + latitude);
                longitude = (Double) longi;
                Log.i("Weather updated", "onReceive: " + longitude);
                // Stores the pair again, animates the camera to it and, on the very first
                // position, enables the location and zoom buttons.
                updateMyLocation(latitude, longitude);

                if (latitude != null && longitude != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            }
        };

        // Register Receiver with Intent Message Receiver to get latitude and longitude
        registerLocationUpdateReceiver(locationReceiver);
    }

    private void registerLocationUpdateReceiver(BroadcastReceiver receiver) {
        // Same action string that ServiceGPS-side broadcasts must use for this receiver to fire.
        IntentFilter filter = new IntentFilter("location_update");
        // From API 33 the receiver is registered as not exported, so only broadcasts from this app
        // reach it; older versions use the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Offers three map styles; the values 1, 2 and 3 are GoogleMap's normal, satellite and terrain
     * type constants. googleMap must already be set by onMapReady when a button is pressed.
     */
    private void showMapTypeDialog() {
        HeaderDialog.Builder Builder = new HeaderDialog.Builder(this);

        Builder.setTitle(getResources().getString(R.string.MapType));
        Builder.setDescription(getResources().getString(R.string.PleaseSelectmaptypefromthefollowing));
        Builder.setStyle(HeaderStyle.HEADER_WITH_TITLE);
        Builder.setHeaderColor(R.color.colorPrimaryDark);
        Builder.setPositiveButton(getResources().getString(R.string.NormalMap), new ActionDialog.ButtonCallback() {
            @Override
            public void onClick(ActionDialog dialog, DialogAction which) {
                dialog.dismiss();
                Toast.makeText(HomeScreenActivity.this, getResources().getString(R.string.NormalMap), Toast.LENGTH_SHORT).show();
                googleMap.setMapType(1);
            }
        });
        Builder.setNegativeButton(getResources().getString(R.string.SatelliteMap), new ActionDialog.ButtonCallback() {
            @Override
            public void onClick(ActionDialog dialog, DialogAction which) {
                dialog.dismiss();
                Toast.makeText(HomeScreenActivity.this, getResources().getString(R.string.SatelliteMap), Toast.LENGTH_SHORT).show();
                googleMap.setMapType(2);
            }
        });
        Builder.setNeutralButton(getResources().getString(R.string.TerrainMap), new ActionDialog.ButtonCallback() {
            @Override
            public void onClick(ActionDialog dialog, DialogAction which) {
                // This button switches the type without calling dismiss.
                Toast.makeText(HomeScreenActivity.this, getResources().getString(R.string.TerrainMap), Toast.LENGTH_SHORT).show();
                googleMap.setMapType(3);
            }
        });
        Builder.show();
    }

    /**
     * Redraws the stored places: markers from the previous call are removed, then one marker is
     * added per item the track database returns. The item's snippet becomes the marker title, its
     * address the snippet, and the text from getPhone supplies the position.
     */
    private void addPlaceMarkers() {
        // Removing earlier markers first keeps repeated calls from onMapReady and onResume from
        // stacking duplicates.
        for (Marker marker : placeMarkers) marker.remove();
        placeMarkers.clear();
        List<MarkerItem> markers1 = trackDatabase.getPlaceMarkers();
            for (int k = 0; k < markers1.size(); k++) {
                MarkerOptions markers = new MarkerOptions();

                Log.d("Places=>", "Address " + markers1.get(k).getAddress()); //get place Address
                Log.d("Places=>", "Catagory " + markers1.get(k).getTitle()); //get place Catagory
                Log.d("Places=>", "Location " + markers1.get(k).getPhone()); //get place Location
                Log.d("Places=>", "Name " + markers1.get(k).getSnippet()); //get place Name
                Log.d("Places=>", "ID " + markers1.get(k).getIndex()); //get place ID
                Log.d("Places=>", "--------------------------------------");

                markers.title(markers1.get(k).getSnippet());
                markers.snippet(markers1.get(k).getAddress());
                String location = markers1.get(k).getPhone();
                // The stored location text must contain "(" and ")" around two comma-separated
                // numbers. If either bracket or the comma is missing, substring or the array access
                // throws and aborts the remaining markers.
                String latlang = location.substring(location.indexOf("(")+1, location.indexOf(")"));
                // For example "(12.5,77.25)" yields "12.5,77.25", which splits into latitude 12.5
                // and longitude 77.25.
                String[] locat = latlang.split(",");
                markers.position(new LatLng(Double.parseDouble(locat[0]),Double.parseDouble(locat[1])));

                    // A stored picture is cut to the marker mask and scaled by screen density; an
                    // item without one gets the stock icon for its title.
                    Bitmap picture = markers1.get(k).getIcon();
                    if (picture != null) {
                        double density = getResources().getDisplayMetrics().density;
                        // Pixel sizes by density: 4.0 and up gives 120, 3.0 gives 72, 2.0 gives
                        // 60, 1.5 gives 30, 1.0 gives 18, and anything lower 50. For example a
                        // density of 2.75 falls through to the 60 px branch.
                        if (density >= 4.0) {  //xxXHDPI
                            Bitmap eventMarker = Bitmap.createScaledBitmap(MapHelper.applyMask(picture,
                                    BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("marker_mask",
                                            "drawable", getPackageName()))), 120, 120, true);
                            markers.icon(BitmapDescriptorFactory.fromBitmap(eventMarker));
                        } else if (density >= 3.0) {   //xxHDPI
                            Bitmap eventMarker = Bitmap.createScaledBitmap(MapHelper.applyMask(picture,
                                    BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("marker_mask",
                                            "drawable", getPackageName()))), 72, 72, true);
                            markers.icon(BitmapDescriptorFactory.fromBitmap(eventMarker));
                        } else if (density >= 2.0) {   // XHDPI
                            Bitmap eventMarker = Bitmap.createScaledBitmap(MapHelper.applyMask(picture,
                                    BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("marker_mask",
                                            "drawable", getPackageName()))), 60, 60, true);
                            markers.icon(BitmapDescriptorFactory.fromBitmap(eventMarker));
                        } else if (density >= 1.5) {    //HDPI
                            Bitmap eventMarker = Bitmap.createScaledBitmap(MapHelper.applyMask(picture,
                                    BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("marker_mask",
                                            "drawable", getPackageName()))), 30, 30, true);
                            markers.icon(BitmapDescriptorFactory.fromBitmap(eventMarker));
                        } else if (density >= 1.0) {      //MDPI
                            Bitmap eventMarker = Bitmap.createScaledBitmap(MapHelper.applyMask(picture,
                                    BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("marker_mask",
                                            "drawable", getPackageName()))), 18, 18, true);
                            markers.icon(BitmapDescriptorFactory.fromBitmap(eventMarker));
                        } else {
                            Bitmap eventMarker = Bitmap.createScaledBitmap(MapHelper.applyMask(picture,
                                    BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("marker_mask", "drawable", getPackageName()))), 50, 50, true);
                            markers.icon(BitmapDescriptorFactory.fromBitmap(eventMarker));
                        }
                    } else {
                        markers.icon(BitmapDescriptorFactory.fromBitmap(MapHelper.toBitmap(getResources().getDrawable(MapHelper.getPlaceIcon(markers1.get(k).getTitle())))));
                    }
                // addMarker needs googleMap, which both callers check or set first; the returned
                // marker is kept for removal on the next redraw.
                placeMarkers.add(googleMap.addMarker(markers));
            }
    }
    /**
     * Converts at 3.281 ft per metre and keeps two decimals by scaling by 100, rounding and
     * dividing back. For example 1.5 m gives 4.9215, then 492, then 4.92. Callers cast to int,
     * which truncates toward zero, so -4.92 becomes -4.
     */
    private double metersToFeet (double meters) {
        return (double) Math.round(meters * 3.281 * 100) / 100;
    }
    /**
     * Blocking dialog that can't be dismissed by tapping outside; the buttons open Wi-Fi settings,
     * the system data usage screen by explicit component name, or cancel.
     */
    private void showNetworkDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setMessage(this.getString(R.string.needinternet))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ConnecttoWIFI), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                    }
                })
                .setNegativeButton(getResources().getString(R.string.ConnecttoMobileData), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent();
                        intent.setComponent(new ComponentName("com.android.settings",
                                "com.android.settings.Settings$DataUsageSummaryActivity"));
                        startActivity(intent);
                    }
                })
                .setNeutralButton(getResources().getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * Stores the position and, once the map exists, animates to zoom 15 over 100 ms. Only the
     * first position seeds lastLatitude and lastLongitude and enables the location and zoom
     * buttons; later calls leave those untouched, and onLocationChanged keeps them current.
     */
    private void updateMyLocation(double lati, double longi) {
        latitude = lati;
        longitude = longi;
        LatLng myLocation = new LatLng(latitude, longitude);
        Log.d("mapsactivity", "MyLastLocation coordinat :" + myLocation);
        //Animate the current location
        if (googleMap != null)
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(myLocation, 15), 100, null);

        // Both are null only before any position has arrived from either path.
        if (lastLatitude == null && lastLongitude == null) {
            lastLatitude = latitude;
            lastLongitude = longitude;

            myLocationButton.setEnabled(true);
            zoomInButton.setEnabled(true);
            zoomOutButton.setEnabled(true);
        }
    }
    /**
     * Logs a select-content analytics event, then opens the camera route finder with the last
     * known position as "lat" and "long"; these are null if no position has arrived yet.
     */
    private void openCameraRouteFinder(){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Camera Route Finder");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Feature Used");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        Intent intent = new Intent(getApplicationContext(), CameraRouteFinder.class);
        intent.putExtra("lat", lastLatitude);
        intent.putExtra("long", lastLongitude);
        startActivity(intent);
    }
    /**
     * Opens the same history screen as openHistory, with "isExport" true; both log the "Load
     * Track" analytics item.
     */
    private void openExportHistory(){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Load Track");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Feature Used");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);

        Intent intent = new Intent(getApplicationContext(),history.class);
        intent.putExtra("isExport",true);
        startActivity(intent);
    }
    private void openHistory(){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Load Track");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Feature Used");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        startActivity(new Intent(getApplicationContext(),history.class));
    }
    /**
     * Logs analytics, then opens a chooser filtered to the "json" extension starting at
     * chooserStartPath. Picking a file opens the path viewer with "isFromDb" false and the chosen
     * path. A help dialog with a don't-show-again option is shown over the chooser.
     */
    private void importTrackingFile(){
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Import Tracking File");
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Feature Used");
        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        ChooserDialog fileChooser = new ChooserDialog(this);
        fileChooser.displayPath(false);
        fileChooser.withStartFile(chooserStartPath);
        fileChooser.withDateFormat("HH:mm");
        fileChooser.withFilter(false, false, "json");
        fileChooser.withStringResources(R.string.title_choose_any_file, R.string.title_choose, R.string.dialog_cancel);
        fileChooser.withFileIcons(false, R.mipmap.ic_my_file, R.mipmap.ic_my_folder);
        fileChooser.withAdapterSetter(new ChooserDialog.AdapterSetter() {
            @Override
            public void apply(DirAdapter chooserDialog) {

            }
        });
        fileChooser.withChosenListener(new ChooserDialog.Result() {
            @Override
            public void onChoosePath(String path, File pathFile) {
                Intent intent = new Intent(getApplicationContext(), Maps_show_path.class);
                intent.putExtra("isFromDb", false);
                intent.putExtra("filechooser_filename", path);
                startActivity(intent);
            }
        });

        fileChooser.build();    //finalize build
        fileChooser.show();    //show

        InfoDialog d = new InfoDialog(this, R.style.EditTextTintThemee);
        d.setTopColorRes(R.color.colorPrimaryDark);
        d.setIcon(R.drawable.ic_description);
        d.setNotShowAgainOptionEnabled(3);
        d.setNotShowAgainOptionChecked(true);
        d.setTitle(R.string.nav_import_file);
        d.setTopTitleColor(getResources().getColor(R.color.black));
        d.setMessageRes(R.string.importfile_help);
        d.show();

    }
    /**
     * Opens this app's details page in the system settings.
     */
    private void openAppSettings()
    {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        // onActivityResult acts only on REQUEST_PERMISSION_CODE, so this result just returns the
        // user to the screen.
        startActivityForResult(intent, 101);
    }
    /**
     * Request app permissions
     */
    private void requestPermissions()
    {
        // Asks for storage, location, internet and camera together. A grant needs no action here,
        // since onMapReady and onResume check permissions themselves; a permanent denial of any
        // one brings up the go-to-settings dialog.
        Dexter.withActivity(this)
                .withPermissions(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.INTERNET,
                        Manifest.permission.CAMERA)

                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report)
                    {
                        if (report.areAllPermissionsGranted()) {
                        }
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            // open device settings when the permission is
                            // denied permanently
                            showPermissionDeniedDialog();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // Continuing lets the system prompt show without a custom rationale first.
                        token.continuePermissionRequest();
                    }
                }).
                withErrorListener(new PermissionRequestErrorListener() {
                    @Override
                    public void onError(DexterError error) {
                    }
                })
                .onSameThread()
                .check();
    }
    @SuppressWarnings({"MissingPermission"})
    private void fetchLastLocation() {
        LocationSettingsHelper.initSettingsClient(this);
        Log.d("mapsactivity", "setMyLastLocation: excecute, and get last location");
        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(hostActivity);
        if (ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(hostActivity, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                        PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mFusedLocationClient.getLastLocation().addOnSuccessListener(hostActivity,
                new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            updateMyLocation(location.getLatitude(), location.getLongitude());
                        }
                    }
                });
    }
    /**
     * Ticks about once a second and posts each update to the main thread, since clockText and the
     * HUD belong to it.
     */
    private void startClockUpdates() {
        clockThread = new Thread() {

            @Override
            public void run() {
                try {
                    // This loop runs until onDestroy interrupts the thread.
                    while (!isInterrupted()) {
                        Thread.sleep(1000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // startTime is set in onCreate, so the message swaps in 90 s after
                                // launch if no fix or map setup has flipped hasGpsFix.
                                if(!hasGpsFix && !gpsTimeoutShown &&  System.currentTimeMillis()-startTime>90000) {
                                    progressHud.setDetailsLabel("It is taking too long to connect with GPS.\nPlease Change your position to connect");
                                    gpsTimeoutShown=true;
                                }


                                long milliseconds = System.currentTimeMillis();
                                // In an English locale this gives, say, "09:41 PM"; splitting on
                                // the space shows "09:41" at full size and "PM" at 35%.
                                SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
                                String time = formatter.format(milliseconds);
                                String[] parts = time.split(" ");
                                SpannableStringBuilder spannableStringBuilder=new SpannableStringBuilder();
                                for(int i=0;i<parts.length;i++){
                                    String s= parts[i];
                                    SpannableString spannableString=new SpannableString(s);
                                    if(i==0) {
                                        spannableString.setSpan(null, 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                    else
                                        spannableString.setSpan(new RelativeSizeSpan(0.35f), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    spannableStringBuilder.append(spannableString);
                                }

                                clockText.setText(spannableStringBuilder);
                            }
                        });
                    }
                } catch (InterruptedException e) {
                }
            }
        };

        clockThread.start();
    }
    /**
     * Must run after onCreate has found the views. The track button opens the confirm dialog
     * without sharing, and the location button animates to zoom 15 over 1.5 s only once a position
     * exists.
     */
    private void setClickListeners() {
        trackMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmStartTracking(false);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the code entry overlay; nothing entered is saved.
                enterCodeLayout.setVisibility(View.GONE);
            }
        });

        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastLatitude != null && lastLongitude != null) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lastLatitude,lastLongitude), 15), 1500, null);
                }
            }
        });

        metersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInstrumentPanel();

                Log.d("meters", "activity back");
            }
        });

        mapTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMapTypeDialog();
            }
        });

        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Zoom buttons stay disabled in onCreate until the first position enables them.
                googleMap.animateCamera(CameraUpdateFactory.zoomOut());
            }
        });

        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                googleMap.animateCamera(CameraUpdateFactory.zoomIn());
            }
        });
    }

    /**
     * Creates the sensor wrapper and attaches the UI callback; listening starts in onStart and
     * stops in onStop.
     */
    private void initCompass() {
        compassSensor = new CompassListener(this);
        final CompassListener.OrientationCallback listener = createCompassListener();
        compassSensor.setListener(listener);

    }
    /**
     * Shown after a permanent denial; only the positive button acts, opening this app's system
     * settings page.
     */
    private void showPermissionDeniedDialog()
    {
        androidx.appcompat.app.AlertDialog.Builder builder =
                new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(getString(R.string.NeedPermissions));
        builder.setMessage(getString(R.string.needspermission));
        builder.setPositiveButton(getString(R.string.GOTOSETTINGS),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        openAppSettings();
                    }

                });
        builder.setNegativeButton(getString(R.string.Cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                    }
                });

        builder.show();
    }
    /**
     * Needs fine location. When granted, the "check for maps" flag in the "internet" prefs picks
     * the path. While it is false, an offline device gets the network dialog and goes no further,
     * and an online one stores the flag and proceeds with "without internet" false. Once it is
     * true, an offline device may still proceed with "without internet" true from the no-internet
     * dialog. Each path that proceeds shows a loaded interstitial and opens the tracking map when
     * the ad closes, or opens it at once, then finishes this activity.
     */
    private void startTracking(final boolean sharing){
        Dexter.withActivity(this)
                .withPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                .withListener(new PermissionListener() {
                    @Override public void onPermissionGranted(PermissionGrantedResponse response) {
                        permissionGranted=true;
                        SharedPreferences prefs = getSharedPreferences("internet",MODE_PRIVATE);
                        Boolean checkbool = prefs.getBoolean("check for maps", false);
                        if(!checkbool){
                            if (!isNetworkAvailable()) {
                                System.out.println("NearbyPlace network check");
                                showNetworkDialog();
                            }else {
                                // mapsChecked stops the flag being written again in the same
                                // activity instance.
                                if(!mapsChecked) {
                                    mapsChecked = true;
                                    SharedPreferences pref = getSharedPreferences("internet", MODE_PRIVATE);
                                    SharedPreferences.Editor editor = pref.edit();
                                    editor.putBoolean("check for maps", mapsChecked);
                                    editor.apply();
                                }
                                HomeScreenActivity.internetPrefsEditor.putBoolean("without internet",false);
                                HomeScreenActivity.internetPrefsEditor.apply();
                                // Setting this before the ad shows makes a second Yes in the
                                // confirm dialog return early.
                                trackingStarted=true;
                                if (AdsHelper.isLoaded()) {
                                    Log.d("TAG", "The interstitial was loaded.");
                                    AdsHelper.setCloseListener(new AdsHelper.CloseListener() {
                                        @Override
                                        public void onClosed() {
                                            Intent intent = new Intent(HomeScreenActivity.this, MapsActivityForMaps.class);
                                            intent.putExtra("isfromShare",sharing);
                                            intent.putExtra("lat", lastLatitude);
                                            intent.putExtra("long", lastLongitude);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                    AdsHelper.showAd();
                                } else {
                                    Intent intent = new Intent(HomeScreenActivity.this, MapsActivityForMaps.class);
                                    intent.putExtra("isfromShare",sharing);
                                    intent.putExtra("lat", lastLatitude);
                                    intent.putExtra("long", lastLongitude);
                                    startActivity(intent);
                                    finish();
                                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                                }
                            }
                        }else {
                            // The flag is already true in prefs here; the write only syncs the
                            // in-memory field.
                            if(!mapsChecked)
                            {
                                mapsChecked = true;
                                internetPrefsEditor.putBoolean("check for maps", mapsChecked);
                                internetPrefsEditor.apply();
                            }
                            if (!isNetworkAvailable())
                            {
                                HeaderDialog.Builder Builder=new HeaderDialog.Builder(HomeScreenActivity.this);
                                Builder.setTitle(getResources().getString(R.string.NoInternetconnection));
                                Builder.setDescription(getResources().getString(R.string.connecton_string));
                                Builder.setStyle(HeaderStyle.HEADER_WITH_TITLE);
                                Builder.setHeaderColor(R.color.colorPrimaryDark);
                                Builder.setPositiveButton(getResources().getString(R.string.Connecttointernet), new ActionDialog.ButtonCallback() {
                                    @Override
                                    public void onClick(ActionDialog dialog, DialogAction which) {
                                        startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                                    }
                                });
                                // Proceeding offline records "without internet" true so the
                                // tracking screen knows it has no network.
                                Builder.setNegativeButton(getResources().getString(R.string.Proceedwithout), new ActionDialog.ButtonCallback() {
                                    @Override
                                    public void onClick(ActionDialog dialog, DialogAction which) {
                                        if (AdsHelper.isLoaded()) {
                                            Log.d("TAG", "The interstitial was loaded.");
                                            AdsHelper.setCloseListener(new AdsHelper.CloseListener() {
                                                @Override
                                                public void onClosed() {
                                                    HomeScreenActivity.internetPrefsEditor.putBoolean("without internet",true);
                                                    HomeScreenActivity.internetPrefsEditor.apply();
                                                    trackingStarted=true;
                                                    Intent intent =new Intent(HomeScreenActivity.this,MapsActivityForMaps.class);
                                                    intent.putExtra("lat", lastLatitude);
                                                    intent.putExtra("long", lastLongitude);
                                                    intent.putExtra("isfromShare",sharing);
                                                    startActivity(intent);
                                                    finish();
                                                }
                                            });
                                            AdsHelper.showAd();
                                        }else {
                                            HomeScreenActivity.internetPrefsEditor.putBoolean("without internet", true);
                                            HomeScreenActivity.internetPrefsEditor.apply();
                                            trackingStarted=true;
                                            Intent intent = new Intent(HomeScreenActivity.this, MapsActivityForMaps.class);
                                            intent.putExtra("lat", lastLatitude);
                                            intent.putExtra("long", lastLongitude);
                                            intent.putExtra("isfromShare",sharing);
                                            startActivity(intent);
                                            finish();

                                            Log.d("TAG", "The interstitial wasn't loaded yet.");
                                        }
                                    }
                                });
                                Builder.setCancelable(true);
                                Builder.show();
                            }else {
                                if (AdsHelper.isLoaded()) {
                                    Log.d("TAG", "The interstitial was loaded.");
                                    AdsHelper.setCloseListener(new AdsHelper.CloseListener() {
                                        @Override
                                        public void onClosed() {
                                            HomeScreenActivity.internetPrefsEditor.putBoolean("without internet",false);
                                            HomeScreenActivity.internetPrefsEditor.apply();
                                            Log.i("check value sent","false");
                                            trackingStarted=true;
                                            Intent intent =new Intent(HomeScreenActivity.this,MapsActivityForMaps.class);
                                            intent.putExtra("lat", lastLatitude);
                                            intent.putExtra("long", lastLongitude);
                                            intent.putExtra("isfromShare",sharing);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
                                    AdsHelper.showAd();
                                }else {
                                    HomeScreenActivity.internetPrefsEditor.putBoolean("without internet", false);
                                    HomeScreenActivity.internetPrefsEditor.apply();
                                    Log.i("check value sent", "false");
                                    trackingStarted=true;
                                    Intent intent = new Intent(HomeScreenActivity.this, MapsActivityForMaps.class);
                                    intent.putExtra("lat", lastLatitude);
                                    intent.putExtra("long", lastLongitude);
                                    intent.putExtra("isfromShare",sharing);
                                    startActivity(intent);
                                    finish();

                                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                                }
                            }
                        }
                    }

                    // Only a permanent denial shows a dialog; a plain denial leaves the screen as
                    // it was.
                    @Override public void onPermissionDenied(PermissionDeniedResponse response) {
                        if (response.isPermanentlyDenied()) {
                            showSinglePermissionDialog();
                        }
                    }

                    @Override public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).check();
    }
    /**
     * Informational only: both buttons just close it.
     */
    private void showSinglePermissionDialog()
    {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.attention);
        builder.setMessage(R.string.message_single_perm);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        builder.show();
    }
    /**
     * Animates from the previous heading to the new one, both negated so the dial turns opposite
     * to the heading. For example going from 10° to 40° rotates the image from -10° to -40° about
     * its centre over 500 ms, and fillAfter keeps it there until the next call.
     */
    private void rotateCompass(float degrees) {
        RotateAnimation animation = new RotateAnimation(-compassDegrees, -degrees, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        compassDegrees = degrees;
        animation.setDuration(500);
        animation.setRepeatCount(0);
        animation.setFillAfter(true);
        compassImage.startAnimation(animation);
    }
    /**
     * DirectionNames turns the degree value into the label text.
     */
    private void setDegreesText(float degrees) {
        degreesText.setText(this.degreeFormatter.getDirectionLabel(degrees));
    }

    /**
     * True when either the Wi-Fi or the mobile network reports connected. An exception from either
     * lookup is logged, and the result is built from whatever was found before it.
     */
    private boolean isNetworkAvailable() {
        boolean HaveConnectedWifi = false;
        boolean HaveConnectedMobile = false;

        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (ni.isConnected()) {
                HaveConnectedWifi = true;
            }
            ni = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (ni.isConnected()) {
                HaveConnectedMobile = true;
            }
        } catch (Exception ex) {
            Log.e("connectivity", ex.toString());
        }
        if (HaveConnectedWifi) {
            return true;
        } else if (HaveConnectedMobile) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Returns at once unless "route_status" in the "Route_Draw" prefs is true. Otherwise it reads
     * the stored endpoints, mode, duration text and place names into a RouteData.
     */
    private void restoreRoute(){

        SharedPreferences pref = getSharedPreferences("Route_Draw", MODE_PRIVATE);
        Boolean checkbool = pref.getBoolean("route_status", false);
        if (!checkbool) return;

        RouteData routeData =  new RouteData();


        // Coordinates are kept as strings: a missing key gives 0.0, and a non-numeric value throws
        // NumberFormatException out of onMapReady or onResume.
        Double dest_lat = Double.parseDouble(pref.getString("route_dest_lat", "0"));
        Double dest_long = Double.parseDouble(pref.getString("route_dest_long", "0"));
        Double origin_lat = Double.parseDouble(pref.getString("route_origin_lat", "0"));
        Double origin_long = Double.parseDouble(pref.getString("route_origin_long", "0"));

        routeData.setDistance(pref.getString("route_mode", "mode=driving"));
        routeData.setEndPoint(new LatLng(dest_lat, dest_long));
        routeData.setStartPoint(new LatLng(origin_lat, origin_long));
        routeData.setDuration(pref.getString("route_temp", ""));
        routeData.setStartName(pref.getString("route_from", ""));
        routeData.setEndName(pref.getString("route_to", ""));
    }

    /**
     * Launch time set in onCreate; the clock loop measures the 90 s GPS timeout from it.
     */
    long startTime;
    /**
     * Progress HUD shown while waiting for GPS.
     */
    KProgressHUD progressHud;
    /**
     * The zoom buttons start disabled and are enabled by the first position.
     */
    ImageButton zoomInButton, zoomOutButton,cameraRouteButton;
    /**
     * Created in onCreate; used for places, track status and error records.
     */
    TrackDao trackDatabase;
    /**
     * Clock text view.
     */
    TextView clockText;
    /**
     * Number Format.
     */
    NumberFormat numberFormat;
    /**
     * Shows the per-minute altitude change in feet without a sign; the arrow images carry the
     * direction.
     */
    TextView differenceText;
    RelativeLayout enterCodeLayout;
    Button cancelButton;
    /**
     * Map Type dialog.
     */
    ImageButton mapTypeButton;
    /**
     * My location button.
     */
    ImageButton myLocationButton;
    /**
     * Shows the searching text until the first fix, then the current altitude in feet.
     */
    TextView infoLabel;
    /**
     * Hidden in onCreate and shown on each fix unless the instrument panel is up.
     */
    public LinearLayout trackMenuButton;
    /**
     * Drawer Layout.
     */
    DrawerLayout drawerLayout;
    /**
     * Adview for Ad.
     */
    AdView adView;
    /**
     * SPeed Meter.
     */
    public Speedometer speedometer;
    /**
     * Meter layout.
     */
    LinearLayout metersLayout;
    /**
     * The up and down arrow images swap between lit and disabled drawables to show whether
     * altitude rose or fell.
     */
    ImageView altimeterUpImage;
    ImageView altimeterDownImage;

    /**
     * Only request code onActivityResult acts on; an OK result re-registers the receiver and
     * fetches the last location.
     */
    private static final int REQUEST_PERMISSION_CODE = 214;
    /**
     * Null until the first position; passed to the tracking map and the camera route finder.
     */
    Double lastLatitude=null;
    Double lastLongitude=null;
    private FirebaseAnalytics analytics;
    /**
     * Installed as the process-wide default handler in onCreate. When "mytrack" holds a track id,
     * the exception message is stored against that id before the exception goes on to the handler
     * that was there before.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e("Exception uncaught", "uncaughtException: "+e.toString() );
        SharedPreferences pref=getSharedPreferences("mytrack",MODE_PRIVATE);

        long id=(int)pref.getLong("id",-1);
        if(id!=-1){ //If track not created no error will be stored
            trackDatabase.insertError(""+id,"Error in Tracking Activity\n"+e.getMessage());
        }
        // With no earlier handler the exception is only logged and recorded here.
        if (previousHandler != null) previousHandler.uncaughtException(t, e);
    }


    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();
        if (id == R.id.settings) {
            Bundle bundle=new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID,"Settings");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"Feature Used");
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,bundle);
            Intent settingintent = new Intent(this, setting.class);
            startActivity(settingintent);
        } else if (id == R.id.rate) {
            Bundle bundle=new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID,"Rate us");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"Feature Used");
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,bundle);
            // Store listing link built from this app's package name.
            Intent rateIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id="
                    + getApplicationContext().getPackageName()));
            startActivity(rateIntent);
        } else if (id == R.id.share) {
            Bundle bundle=new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID,"Share App");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"Feature Used");
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,bundle);
            String extraText = getApplicationContext().getResources().getString(R.string.share_app) + " "
                    + getResources().getString(R.string.app_name) +"\nhttps://bit.ly/PLACEHOLDER";
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name_full));
            sendIntent.putExtra(Intent.EXTRA_TEXT, extraText);
            startActivity(Intent.createChooser(sendIntent, "Share App!"));
        } else if (id == R.id.more) {
            Bundle bundle=new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID,"More Apps");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"Feature Used");
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,bundle);
            Uri uri = Uri.parse("https://play.google.com/store/apps/dev?id=0000000000000000000");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } else if (id == R.id.feedback) {
            Bundle bundle=new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID,"Feedback");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"Feature Used");
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,bundle);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("vnd.android.cursor.item/email");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{feedbackEmail});
            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name_full));
            startActivity(Intent.createChooser(intent, "Send mail using..."));
        } else if (id == R.id.privacy) {
            Bundle bundle=new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID,"Privacy Policy");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"Feature Used");
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,bundle);
            String message = getResources().getString(R.string.optin_text);
            SpannableString spannableString = new SpannableString(message);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View textView) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(websiteUrl));
                    startActivity(intent);
                }
            };
            // The privacy text must contain "Website"; otherwise indexOf gives -1 and setSpan
            // throws on the negative start.
            spannableString.setSpan(clickableSpan, message.indexOf("Website"), message.indexOf("Website") + "Website".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            InfoDialog builder = new InfoDialog(this, R.style.EditTextTintThemee);
            builder.setTopColorRes(R.color.colorPrimaryDark);
            builder.setTopTitle("PRIVACY POLICY");
            builder.setTopTitleColor(getResources().getColor(R.color.white));
            builder.setMessage(spannableString);
            builder.show();
        } else if (id == R.id.termofuse) {
            Bundle bundle=new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID,"Terms of Use");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"Feature Used");
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,bundle);
            InfoDialog builder = new InfoDialog(this, R.style.EditTextTintThemee);
            builder.setTopColorRes(R.color.colorPrimaryDark);
            builder.setTopTitle("TERMS OF USE");
            builder.setTopTitleColor(getResources().getColor(R.color.white));
            builder.setMessageRes(R.string.termsofuse);
            builder.show();
        } else if (id == R.id.help) {
            Bundle bundle=new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID,"Help");
            bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"Feature Used");
            analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,bundle);
            showHelpGuide();
        } else if (id == R.id.itemViewexit) {
            showExitDialog();
        }

        String[] permissions = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.INTERNET,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION,
        };

        Dexter.withActivity(this)
                .withPermissions(permissions)
                .withListener(new MultiplePermissionsListener() {
                    @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if(report.areAllPermissionsGranted()) {
                            startService(new Intent(HomeScreenActivity.this, ServiceGPS.class));
                            // id is effectively final, so the anonymous listener can pass it on.
                            handleMenuItem(id);
                        }
                        if (report.isAnyPermissionPermanentlyDenied()) {
                            handleMenuItemWithPermission(id);
                            showSinglePermissionDialog();
                        }
                    }
                    @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        token.continuePermissionRequest();
                    }
                }).onSameThread()
                .check();

        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }
    /**
     * Fallback after a permanent denial: history opens anyway, and import asks again for the two
     * storage permissions only, opening the chooser once both are granted.
     */
    public void handleMenuItemWithPermission(int id){
        if (id == R.id.history) {
            openHistory();
        }
        else if (id == R.id.import_file) {
            String[] permissions = {
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
            Dexter.withActivity(this)
                    .withPermissions(permissions)
                    .withListener(new MultiplePermissionsListener() {
                        @Override public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if(report.areAllPermissionsGranted()) {
                                handleMenuItem(id);
                            }
                            if (report.isAnyPermissionPermanentlyDenied()) {
                                // user denied on the system permission popup, need to
                                // enable the permission in app settings
                                showSinglePermissionDialog();
                            }
                        }
                        @Override public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            token.continuePermissionRequest();
                        }
                    }).onSameThread()
                    .check();
        }
    }
    /**
     * Opens the screen for the permission-gated items; any other id opens nothing here. ServiceGPS
     * is started again afterwards whatever the id.
     */
    public void handleMenuItem(int id) {
        if (id == R.id.history) {
            openHistory();
        }
        else if (id == R.id.export_file) {
            openExportHistory();
        }
        else if (id == R.id.import_file) {
            importTrackingFile();
        } else if (id == R.id.menu_crf) {
            if (AdsHelper.isLoaded()) {
                Log.d("TAG", "The interstitial was loaded.");
                AdsHelper.setCloseListener(new AdsHelper.CloseListener() {
                    @Override
                    public void onClosed() {
                        openCameraRouteFinder();
                        // A fresh interstitial is requested after the close, so the next feature
                        // tap can show one.
                        AdsHelper.loadAd();
                    }
                });
                AdsHelper.showAd();
            }else {
                openCameraRouteFinder();
                Log.d("TAG", "The interstitial wasn't loaded yet.");
            }

        }
        Intent serviceIntent=new Intent(HomeScreenActivity.this,ServiceGPS.class);
        startService(serviceIntent);
    }

    /**
     * On OK, marks any saved track as off, writes "stats" = "off" to "Settings", stops both GPS
     * services and goes back to the landing screen, finishing this one. The negative button just
     * closes.
     */
    public void showExitDialog() {
        StandardDialog builder = new StandardDialog(this, StandardDialog.ButtonLayout.HORIZONTAL);
        builder.setTopColorRes(R.color.colorPrimaryDark);
        builder.setButtonsColorRes(R.color.dialogConfirm);
        builder.setTopTitle(R.string.Exit);
        builder.setTopTitleColor(getResources().getColor(R.color.white));
        builder.setMessageRes(R.string.wanttoexit);
        builder.setPositiveButton(android.R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences pref = getSharedPreferences("mytrack",MODE_PRIVATE);
                if(pref!=null){
                    int trackid=(int)pref.getLong("id",-1);
                    // -1 is the default and means no track id was ever stored.
                    if(trackid!=-1){
                        trackDatabase.setTrackStatusOff(trackid);
                    }
                }
                SharedPreferences prefs = getSharedPreferences("Settings",MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putString("stats","off");
                editor.apply();
                stopService(new Intent(getBaseContext(), ServiceGPS.class));
                stopService(new Intent(getBaseContext(), NewGpsServices.class));
                Intent intent = new Intent(HomeScreenActivity.this, LandingActivity.class);
                startActivity(intent);
                finish();
            }

        });

        builder.setNegativeButton(android.R.string.no, null);
        builder.show();
    }

    /**
     * Replaces the meters container with a new meter fragment on the back stack and hides the
     * track button; onBackPressed pops it, restores the title and the button, and clears
     * instrumentPanelShown.
     */
    public void showInstrumentPanel(){
        getSupportActionBar().setTitle(getResources().getString(R.string.InstrumentPanel));
        if (trackMenuButton.getVisibility() == View.VISIBLE){
            trackMenuButton.setVisibility(View.GONE);
        }

        instrumentPanelShown = true;
        metersFragment = new MeterFragment(this);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.meters_fragment, metersFragment);
        ft.addToBackStack(null);
        ft.commit();
    }




    /**
     * Keeps a mean of the first six altitudes: at sizes 0 to 5 a value is added, so once six are
     * stored each later call returns first and averageAltitude stops changing. For example 100,
     * 102 and 104 m give 102.
     */
    public void updateAltitudeAverage(Location loc){
        if (recentAltitudes.size() > 5) return;

        recentAltitudes.add(loc.getAltitude());
        double total =0;
        for (int i=0; i< recentAltitudes.size() ; i++){
            total += recentAltitudes.get(i);

        }

        averageAltitude = total / recentAltitudes.size();
    }

    public void startIdleTimer() {
        // Checks once a second; 30 s after the last touch it asks for a recentre and restarts the
        // count from now, so while the map is left alone the recentre repeats every 30 s.
        idleTimer = new Thread(new Runnable() {
            @Override
            public void run() {
                // onDestroy interrupts the thread. The catch restores the interrupt flag so the
                // while condition ends the loop.
                while (!Thread.currentThread().isInterrupted()) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        e.printStackTrace();
                    }
                    // Re-centre the map on the next fix after 30 s without a touch
                    if (System.currentTimeMillis() - lastTouchTime > 30000) {
                        lastTouchTime = System.currentTimeMillis();
                        shouldCenterMap = true;
                    }
                }
            }
        });
        idleTimer.start();
    }


    /**
     * Called once per new minute sample. Nothing happens before 15 samples. After 15 minutes (3600
     * * 1000 / 4 = 900000 ms) from the first fix, altitudeGain becomes the change in whole feet
     * between the newest sample and the one 14 places earlier. For example 520 m against 500 m is
     * 20 m, which is 65.62 ft, stored as 65.
     */
    public void updateAltitudeTrend(){
        Log.d("timedifference",""+(System.currentTimeMillis()-firstFixTime));
        if (altitudeSamples.size()<15) return;
        if (System.currentTimeMillis() - firstFixTime > 3600 * 1000 / 4) {
            double current = altitudeSamples.get(altitudeSamples.size() - 1);
            double quarterHourBefore = altitudeSamples.get(altitudeSamples.size() - 15);
            int quarterHourDiff =  (int) metersToFeet(current - quarterHourBefore);
            altitudeGain = quarterHourDiff ;
        }
        // After a full hour, and once there are 60 samples, the hour climb, against the sample
        // 60 entries back, goes to sampleCounter beside the quarter-hour value.
        if (System.currentTimeMillis() - firstFixTime > 3600 * 1000 && altitudeSamples.size() >= 60) {
            double current = altitudeSamples.get(altitudeSamples.size() - 1);
            double hourBefore = altitudeSamples.get(altitudeSamples.size() - 60);
            int hourDiff =  (int)  metersToFeet(current - hourBefore);
            sampleCounter =  hourDiff;
        }



    }
    /**
     * Can't be dismissed by tapping outside. OK hands over to LocationSettingsHelper to request
     * location settings, and Exit closes this dialog and opens the exit confirmation.
     */
    public void showGpsDisabledDialog(){

        HeaderDialog.Builder showGpsDisabledDialog = new HeaderDialog.Builder(this);
        showGpsDisabledDialog.setTitle(getResources().getString(R.string.gps_disabled));
        showGpsDisabledDialog.setDescription(getResources().getString(R.string.please_enable_gps));
        showGpsDisabledDialog.setStyle(HeaderStyle.HEADER_WITH_TITLE);
        showGpsDisabledDialog.setHeaderColor(R.color.colorPrimaryDark);
        showGpsDisabledDialog.setCancelable(false);
        showGpsDisabledDialog.setPositiveButton(getString(R.string.ok), new ActionDialog.ButtonCallback() {
            @Override
            public void onClick(ActionDialog dialog, DialogAction which) {
                LocationSettingsHelper.requestLocationSettings(HomeScreenActivity.this);
            }
        });
        showGpsDisabledDialog.setNegativeButton(getString(R.string.Exit), new ActionDialog.ButtonCallback() {
            @Override
            public void onClick(ActionDialog dialog, DialogAction which) {
                dialog.dismiss();
                showExitDialog();
            }
        });
        showGpsDisabledDialog.show();
    }
    /**
     * Sets the help title, toggles the track button rather than always hiding it, and adds a
     * four-page tips fragment over the meters container through showFragment; the back button pops
     * it again.
     */
    public void showHelpGuide() {
        getSupportActionBar().setTitle(getResources().getString(R.string.nav_Help));
        if (trackMenuButton.getVisibility() ==View.VISIBLE) trackMenuButton.setVisibility(View.GONE);
        else trackMenuButton.setVisibility(View.VISIBLE);

        TipsFragment s = TipsFragment.newInstance(
                new TipItem(
                        "  "+getResources().getString(R.string.StartTacking),
                        getResources().getString(R.string.starttracking_help)  ,
                        R.drawable.ic_helpinfo_tracking
                ),

                new TipItem(
                        "  "+getResources().getString(R.string.nav_history),
                        getResources().getString(R.string.loadtrack_help)  ,
                        R.drawable.ic_helpinfo_history
                ),
                new TipItem(
                        "  "+getResources().getString(R.string.crf_title),
                        getResources().getString(R.string.crf_help)  ,
                        R.drawable.ic_helpinfo_crf
                ),
                new TipItem(
                        "  "+getResources().getString(R.string.nav_Settings),
                        getResources().getString(R.string.settings_help),
                        R.drawable.ic_helpinfo_settings
                )
        );

        s.setShowMode(ShowMode.DEBUG);
        s.setPageStyle(PageStyle.ONE);

        int callBtnColor = ContextCompat.getColor(this, R.color.white);
        s.setNextButtonColor(callBtnColor);
        s.setNextButtonText(getResources().getString(R.string.ButtonDo));

        int doBtnColor = ContextCompat.getColor(this, R.color.white);
        s.setDoneButtonText(getResources().getString(R.string.GotIt));
        s.setDoneButtonColor(doBtnColor);

        int skipBtnColor = ContextCompat.getColor(this, R.color.Black);
        s.setSkipButtonColor(skipBtnColor);

        int tipsHeaderColor = ContextCompat.getColor(this, R.color.white);
        int tips_textColor = ContextCompat.getColor(this, R.color.white);
        s.setTitleColor(tipsHeaderColor);
        s.setTextColor(tips_textColor);
        s.setHost(this);
        showFragment(s);

    }

    /**
     * Builds the home help text by covering each "@" marker in the string resource with an inline
     * icon at its intrinsic size. Every marker must occur in the string: a missing one gives
     * indexOf -1 and setSpan throws. Runs from onCreate only on a fresh launch.
     */
    void showHomeHelp() {

        SpannableString str = new SpannableString(getResources().getString(R.string.homescreen_help));
        String mes_sur = "@111";
        Drawable unwrapped = getResources().getDrawable(R.drawable.ic_camera_navigation_help);
        unwrapped.setBounds(0, 0,
                unwrapped.getIntrinsicWidth(),
                unwrapped.getIntrinsicHeight());
        ImageSpan drawable11 = new ImageSpan(unwrapped, ImageSpan.ALIGN_BOTTOM);
        str.setSpan(drawable11, str.toString().indexOf(mes_sur) , str.toString().indexOf(mes_sur) + mes_sur.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        String mes_sur2 = "@222";
        Drawable unwrapped2 = getResources().getDrawable(R.drawable.ic_help_start_tracking_18);
        unwrapped2.setBounds(0, 0,
                unwrapped2.getIntrinsicWidth(),
                unwrapped2.getIntrinsicHeight());
        ImageSpan drawable22 = new ImageSpan(unwrapped2, ImageSpan.ALIGN_BOTTOM);
        str.setSpan(drawable22, str.toString().indexOf(mes_sur2) , str.toString().indexOf(mes_sur2) + mes_sur2.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        String mes_sur3 = "@666";
        Drawable unwrapped3 = getResources().getDrawable(R.drawable.ic_help_plus_18);
        unwrapped3.setBounds(0, 0,
                unwrapped3.getIntrinsicWidth(),
                unwrapped3.getIntrinsicHeight());
        ImageSpan drawable33 = new ImageSpan(unwrapped3, ImageSpan.ALIGN_BOTTOM);
        str.setSpan(drawable33, str.toString().indexOf(mes_sur3) , str.toString().indexOf(mes_sur3) + mes_sur3.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        String mes_sur4 = "@777";
        Drawable unwrapped4 = getResources().getDrawable(R.drawable.ic_help_minus_18);
        unwrapped4.setBounds(0, 0,
                unwrapped4.getIntrinsicWidth(),
                unwrapped4.getIntrinsicHeight());
        ImageSpan drawable44 = new ImageSpan(unwrapped4, ImageSpan.ALIGN_BOTTOM);
        str.setSpan(drawable44, str.toString().indexOf(mes_sur4) , str.toString().indexOf(mes_sur4) + mes_sur4.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        String mes_sur5 = "@333";
        Drawable unwrapped5 = getResources().getDrawable(R.drawable.ic_maptype_help);
        unwrapped5.setBounds(0, 0,
                unwrapped5.getIntrinsicWidth(),
                unwrapped5.getIntrinsicHeight());
        ImageSpan drawable55 = new ImageSpan(unwrapped5, ImageSpan.ALIGN_BOTTOM);
        str.setSpan(drawable55, str.toString().indexOf(mes_sur5) , str.toString().indexOf(mes_sur5) + mes_sur5.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        InfoDialog builder = new InfoDialog(this, R.style.EditTextTintThemee);
        builder.setTopColorRes(R.color.colorPrimaryDark);
        builder.setNotShowAgainOptionEnabled(1);
        builder.setNotShowAgainOptionChecked(false);
        builder.setTopTitle(getResources().getString(R.string.impotantguide));
        builder.setTitle(R.string.pleasereadit);
        builder.setTopTitleColor(getResources().getColor(R.color.white));
        builder.setConfirmButtonColor(getResources().getColor(R.color.dialogConfirm));
        builder.setMessage(str);
        builder.show();
    }

    /**
     * Records the sharing choice, picks the matching title and message, and on Yes logs analytics
     * and calls startTracking unless tracking has already started since the last onResume.
     */
    public void confirmStartTracking(final boolean sharing) {
        isSharing=sharing;
        String title="Start Tracking";
        String message="Are you sure you want to start tracking?";
        if(sharing){
            title="Start Sharing Track";
            message="Are you sure you want to share your track?";
        }
        StandardDialog builder = new StandardDialog(this, StandardDialog.ButtonLayout.HORIZONTAL);
        builder.setTopColorRes(R.color.colorPrimaryDark);
        builder.setButtonsColorRes(R.color.dialogConfirm);
        builder.setTopTitle(title);
        builder.setTopTitleColor(getResources().getColor(R.color.white));
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.yes, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(trackingStarted)
                    return;
                Bundle bundle=new Bundle();
                bundle.putString(FirebaseAnalytics.Param.ITEM_ID,"Start Tracking");
                bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE,"Feature Used");
                analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT,bundle);
                startTracking(sharing);
            }

        });

        builder.setNegativeButton(android.R.string.no, null);
        builder.show();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        this.googleMap=map;

        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED)) {

            return;
        }
        map.setMyLocationEnabled(true);
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setCompassEnabled(false);
        map.getUiSettings().setAllGesturesEnabled(true);
        map.getUiSettings().setIndoorLevelPickerEnabled(true);
        map.getUiSettings().setScrollGesturesEnabled(true);
        map.getUiSettings().setTiltGesturesEnabled(true);
        map.getUiSettings().setRotateGesturesEnabled(true);
        map.getUiSettings().setIndoorLevelPickerEnabled(true);
        // Clearing wipes anything already drawn before the grid and markers are added.
        map.clear();
        gridOverlay =new GridOverlay();
        // Attached after gridOverlay exists, so onCameraIdle can draw with it.
        map.setOnCameraIdleListener(this);
        if(!markersAdded) {
            markersAdded = true;
            addPlaceMarkers();
        }

        mapReady = true;
        if (shouldRestoreRoute) restoreRoute();

        try{

            registerLocationReceiver();
            fetchLastLocation();
            // Reaching here counts as a fix: the HUD closes even before any GPS location has
            // arrived.
            if (!hasGpsFix) {
                hasGpsFix=true;
                progressHud.dismiss();
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }
    @Override
    public void onCameraIdle() {
        Projection region=googleMap.getProjection();
        double gridWidth=Math.abs(region.getVisibleRegion().farLeft.longitude-region.getVisibleRegion().farRight.longitude);
        double spacingDegrees=gridWidth/8;
        gridOverlay.drawGrid(googleMap,spacingDegrees);
    }
    /**
     * Same update as the sensor callback, used from onLocationChanged when the device has no
     * compass sensor.
     */
    public void updateCompass(float degrees) {
        rotateCompass(degrees);
        setDegreesText(degrees);
    }

    /**
     * Adds the fragment over the meters container, tagged "fragment_screen", and puts it on the
     * back stack so back removes it. When commit throws IllegalStateException, the method calls
     * commitAllowingStateLoss.
     */
    public void showFragment(Fragment f){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.meters_fragment,f,"fragment_screen");
        ft.addToBackStack(null);
        try {
            ft.commit();
        } catch (IllegalStateException ex) {
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored.
        if (resultCode != RESULT_OK) return;
        if (requestCode == REQUEST_PERMISSION_CODE) {
            registerLocationReceiver();
            fetchLastLocation();
            return;
        }
    }

    @Override
    public void onBackPressed() {
        // Override for back button
        instrumentPanelShown = false;
        if(drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            if(getSupportFragmentManager().getBackStackEntryCount() > 0 ){
                getSupportFragmentManager().popBackStack();
                getSupportActionBar().setTitle(getResources().getString(R.string.homescreen_title));
                if (trackMenuButton.getVisibility() !=View.VISIBLE) trackMenuButton.setVisibility(View.VISIBLE);
            } else {
                showExitDialog();
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_home_screen);

        Log.i("Called", "on Create of Home");
        // Requests an interstitial early so the first feature tap may already find one loaded.
        AdsHelper.loadAd();

        numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        numberFormat.setMaximumFractionDigits(2);

        startTime=System.currentTimeMillis();
        adPrefs=getSharedPreferences("adprefs",MODE_PRIVATE);
        // "backchk" true marks a return from another screen; then the ad counters and the help
        // dialog are skipped.
        if(!getIntent().getBooleanExtra("backchk",false)) {
            adPrefs.edit().putInt("rq", 0).commit();
            adPrefs.edit().putInt("sh", 0).commit();
            adPrefs.edit().putInt("ld", 0).commit();
            adPrefs.edit().putInt("pn", 0).commit();
        }
        //Initializing the progress Dialog box
        KProgressHUD pDialog = KProgressHUD.create(this);
        pDialog.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE);
        pDialog.setLabel("Please wait");
        pDialog.setDetailsLabel("Acquiring GPS Data");
        pDialog.setCancellable(false);
        pDialog.setAnimationSpeed(1);
        pDialog.setDimAmount(0.5f);
        // The HUD blocks the screen until hasGpsFix flips in onLocationChanged or onMapReady.
        pDialog.show();
        progressHud=pDialog;
        startIdleTimer();
        // This replaces the process-wide handler, so an uncaught exception on any thread is routed
        // to uncaughtException below, which then hands it to the handler it replaced.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        // Created before the stored-track check below, which queries it.
        trackDatabase=new TrackDao(getApplicationContext());

        // Camera Route Finder
        cameraRouteButton = (ImageButton) findViewById(R.id.btn_cameraroutefinder);
        cameraRouteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a loaded ad, the route finder opens only after the ad closes, and a new ad
                // is requested then.
                if (AdsHelper.isLoaded()) {
                    Log.d("TAG", "The interstitial was loaded.");
                    AdsHelper.setCloseListener(new AdsHelper.CloseListener() {
                        @Override
                        public void onClosed() {
                            openCameraRouteFinder();
                            AdsHelper.loadAd();
                        }
                    });
                    AdsHelper.showAd();
                }else {
                    openCameraRouteFinder();

                    Log.d("TAG", "The interstitial wasn't loaded yet.");
                }

            }
        });

        TextView request_count_txt, show_count_txt, load_count_txt, pending_count_txt;

        request_count_txt = (TextView) findViewById(R.id.txtAdrequest);
        show_count_txt = (TextView) findViewById(R.id.txtAdshown);
        load_count_txt = (TextView) findViewById(R.id.txtAdloaded);
        pending_count_txt = (TextView) findViewById(R.id.txtAdpending);

        adView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest=new AdRequest.Builder().build();
        // Loads the banner ad independently of the interstitial.
        adView.loadAd(adRequest);

        trackMenuButton = (LinearLayout)findViewById(R.id.track_menu_button);
        trackMenuButton.setVisibility(View.GONE);
        altimeterUpImage = (ImageView) findViewById(R.id.img_altimeter_up);
        altimeterDownImage = (ImageView) findViewById(R.id.img_altimeter_down);
        clockText = (TextView) findViewById(R.id.clock);

        RelativeLayout coordinatorLayout = (RelativeLayout) findViewById(R.id.coordinatorLayout);
        enterCodeLayout = (RelativeLayout) findViewById(R.id.enter_code);
        EditText editText = (EditText) findViewById(R.id.codepin);
        TextView topic = (TextView) findViewById(R.id.topic);
        Button saveButton = (Button) findViewById(R.id.SaveNow);
        cancelButton = (Button) findViewById(R.id.can);
        myLocationButton = (ImageButton) findViewById(R.id.mylocation);
        myLocationButton.setEnabled(false);
        metersLayout = (LinearLayout) findViewById(R.id.meters);
        mapTypeButton = (ImageButton) findViewById(R.id.map_type);
        infoLabel = (TextView) findViewById(R.id.info_label);
        differenceText = (TextView) findViewById(R.id.difference);

        speedometer= (Speedometer)findViewById(R.id.speed);
        speedometer.setBackGroundColor(getResources().getColor(R.color.colorPrimary));
        speedometer.setOffColor(getResources().getColor(R.color.semi_white));

        zoomInButton = (ImageButton) findViewById(R.id.home_plus);
        zoomInButton.setEnabled(false);
        zoomOutButton = (ImageButton) findViewById(R.id.home_minus);
        zoomOutButton.setEnabled(false);

        compassImage = (ImageView) findViewById(R.id.main_activity_compass_plate_image);
        pinImage = (ImageView) findViewById(R.id.pin);
        degreesText = (TextView) findViewById(R.id.txtDegrees);

        // A stored track whose status isn't "off" means tracking is live, so this screen hands
        // over to the tracking map. shouldRestoreRoute stops onMapReady drawing a route. The rest
        // of onCreate still runs, because finish takes effect only after it returns.
        SharedPreferences pref=getSharedPreferences("mytrack",MODE_PRIVATE);
        if(pref!=null){
            int trackid=(int)pref.getLong("id",-1);
            if(trackid!=-1){
                String status=trackDatabase.getTrackStatus(trackid);
                if(!status.equals("off")){
                    shouldRestoreRoute=false;
                    Intent intent = new Intent(HomeScreenActivity.this, MapsActivityForMaps.class);
                    intent.putExtra("isfromShare",isSharing);
                    startActivity(intent);
                    finish();
                }
            }
        }

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getResources().getString(R.string.homescreen_title));
        toolbar.setTitleTextColor(getResources().getColor(R.color.White));

        analytics = FirebaseAnalytics.getInstance(this);

        //Initializing the font Style
        clockText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/meter_screen_bold.ttf"));
        // A meter fragment exists from the start, so saveLocationName and the high-speed check
        // have one to call.
        metersFragment = new MeterFragment(this);
        // Background-priority thread whose looper feeds the local handler.
        handlerThread = new HandlerThread("DifferentThread", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        looper = handlerThread.getLooper();

        Handler handler = new Handler(looper);
        startClockUpdates();
        FrameLayout frameLayout=(FrameLayout)findViewById(R.id.frame_touch);
        // Each touch restarts the idle timer's 30 s count; returning false lets the event carry on
        // to other handlers.
        frameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                lastTouchTime=System.currentTimeMillis();
                return false;
            }
        });

        //Initializing NavigationView
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerLayout.addDrawerListener(mDrawerToggle);

        if(drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        }

        mDrawerToggle.syncState();
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Get the SupportMapFragment and request notification when the map is ready to be used
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        // onMapReady is called later on the main thread once the map can be used.
        mapFragment.getMapAsync(this);
        startService(new Intent(this, ServiceGPS.class));
        hostActivity = this;

        // Start the GPS Services
        startService(new Intent(getBaseContext(), GpsServices.class));

        PreferencesHelper.getPreferences(this);

        // Set before any tracking starts, as startTracking writes through this static editor.
        internetPrefsEditor=getSharedPreferences("internet",MODE_PRIVATE).edit();
        settingsPrefs=getSharedPreferences("Settings",MODE_PRIVATE);
        this.speedMode = settingsPrefs.getString("mode", "low_speed");
        Log.i("Prefrence mode", speedMode);

        this.speedUnit = settingsPrefs.getString("speed_unit", "km/h");
        Log.i("Prefrence speed unit", speedUnit);

        this.degreeFormatter = new DirectionNames(this);

        // speedMeterListener is still null here; onResume attaches the current listener through
        // setListener.
        speedMeterState = new SpeedMonitor(speedMeterListener);
        speedMeterListener = new SpeedMonitor.SpeedListener() {};


        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        infoLabel.setText(getResources().getString(R.string.Searching));
        // Initialize Speedometer


        speedometer.setCurrentSpeed(20.0f);
        speedometer.setSpeedLimit(speedLimit);
        speedometer.speedTo(000.0f);
        speedometer.changeUnit(speedUnit);

        // Mode table: walking or cycle gives max 80 and default limit 32, low_speed 260 and 104,
        // high_speed 455 and 182, flying or boat 1560 and 624. Each default limit is 40% of the
        // max, for example 0.4 × 260 = 104.
        if (speedMode.equals("walking") || speedMode.equals("cycle")){
            speedometer.setmMaxSpeed(80.0f);
            this.speedLimit = settingsPrefs.getInt("range3_cycle", 32);
            speedometer.setSpeedLimit(this.speedLimit);

        }
        else if ( speedMode.equals("low_speed")) {
            speedometer.setmMaxSpeed(260.0f);
            this.speedLimit = settingsPrefs.getInt("range3_low_speed", 104);
            speedometer.setSpeedLimit(this.speedLimit);

        }
        else if ( speedMode.equals("high_speed")){
            speedometer.setmMaxSpeed(455.0f);
            this.speedLimit = settingsPrefs.getInt("range3_high_speed", 182);
            speedometer.setSpeedLimit(this.speedLimit);

        }
        else if (speedMode.equals("flying") || speedMode.equals("boat")) {
            speedometer.setmMaxSpeed(1560.0f);
            this.speedLimit = settingsPrefs.getInt("range3_flying", 624);
            speedometer.setSpeedLimit(this.speedLimit);

        }




        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        speedMeterListener = new SpeedMonitor.SpeedListener() {

        };

        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Without a compass sensor the dial still shows and is driven by GPS bearings in
        // onLocationChanged; with one, the sensor callback drives it.
        boolean hasCompass = this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS);
        if (!hasCompass) {
            this.hasCompass=false;
            pinImage.setVisibility(View.VISIBLE);
            compassImage.setVisibility(View.VISIBLE);
            degreesText.setVisibility(View.VISIBLE);
        } else {
            compassImage.setVisibility(View.VISIBLE);
            pinImage.setVisibility(View.VISIBLE);
            degreesText.setVisibility(View.VISIBLE);
            SensorManager mgr = (SensorManager) getSystemService(SENSOR_SERVICE);
            this.initCompass();
            this.hasCompass=true;

        }

        // Permissions are requested before the listeners are wired; the help dialog shows only on
        // a fresh launch.
        requestPermissions();
        setClickListeners();
        if(!getIntent().getBooleanExtra("backchk",false)) {
            showHomeHelp();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("onDestroy");
        clockThread.interrupt();
        idleTimer.interrupt();
        handlerThread.quitSafely();
        if (Thread.getDefaultUncaughtExceptionHandler() == this) Thread.setDefaultUncaughtExceptionHandler(previousHandler);

        stopService(new Intent(this, ServiceGPS.class));

        stopService(new Intent(getBaseContext(), GpsServices.class));

        if(locationReceiver != null){
            try {
                unregisterReceiver(locationReceiver);
            }catch (Exception e){

            }

        }

    }

    @Override
    public void onGpsStatusChanged(int i) {
        switch (i) {
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    GpsStatus status = locationManager.getGpsStatus(null);
                    for (GpsSatellite s : status.getSatellites()) {
                        s.usedInFix();
                    }
                }
                break;
            case GpsStatus.GPS_EVENT_STARTED:
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showGpsDisabledDialog();
                }
                break;
        }
    }
    @Override
    public void onLocationChanged(Location location) {
        float speedMS;
        double speedKPH;
        Log.i("gpsHomeScreen","On Location Changed Called");
        if(!hasGpsFix){
            hasGpsFix=true;
            progressHud.dismiss();
        }

     if(!instrumentPanelShown) {
       trackMenuButton.setVisibility(View.VISIBLE);
     }

        myLocationButton.setEnabled(true);
        zoomInButton.setEnabled(true);
        zoomOutButton.setEnabled(true);

        SpannableString ss1 = null;
        // An averageAltitude still at 0 is taken as the first fix, which starts the trend clock
        // and the minute sampling clock.
        if (this.averageAltitude == 0 ){
            this.firstFixTime = System.currentTimeMillis();
            this.averageAltitude = location.getAltitude();
            lastAltitudeSampleTime = System.currentTimeMillis();
        }

        updateAltitudeAverage(location);
        // Once more than 60 s have passed since lastAltitudeSampleTime, a sample is appended and
        // the time moves on, so samples are about a minute apart.
        if (System.currentTimeMillis() - lastAltitudeSampleTime > 60000){
            lastAltitudeSampleTime = System.currentTimeMillis();
            altitudeSamples.add(location.getAltitude());
            updateAltitudeTrend();
        }

        // The first fix writes the label, shows a difference of 0 and schedules the next
        // difference refresh for 60 s later.
        if(!altitudeShown ){
            String data = String.valueOf((int)metersToFeet(location.getAltitude()))+" ft";
            ss1 = new SpannableString(data);
            // For "328 ft" the number is drawn at double size and the three-character " ft" suffix
            // at normal size.
            ss1.setSpan(new RelativeSizeSpan(2f), 0,data.length()-3,0);
            ss1.setSpan(new RelativeSizeSpan(1f), data.length()-3,data.length(),0);
            infoLabel.setText(ss1);
            altitudeShown=true;
            lastAltitudeFt =(int)  metersToFeet(location.getAltitude());
            differenceText.setText("0");
            nextAltitudeUpdate = System.currentTimeMillis() + 60000;

        }
        else {
            if (System.currentTimeMillis() >= nextAltitudeUpdate) {
                String data = String.valueOf((int)metersToFeet(location.getAltitude()))+" ft";
                ss1 = new SpannableString(data);
                ss1.setSpan(new RelativeSizeSpan(2f), 0,data.length()-3,0);
                ss1.setSpan(new RelativeSizeSpan(1f), data.length()-3,data.length(),0);
                infoLabel.setText(ss1);

                nextAltitudeUpdate = System.currentTimeMillis() + 60000;
                altitudeDiff =0;
                // The change in whole feet since the last minute's reading. For example, a rise of
                // 23 ft shows 23, and a drop of 17 ft gives -17, displayed as 17 with the down arrow.
                altitudeDiff =  ((int)metersToFeet(location.getAltitude())- lastAltitudeFt) ;
                // Becomes the base for the next minute's difference.
                lastAltitudeFt =(int)  metersToFeet(location.getAltitude());

                String s = String.valueOf(altitudeDiff);
                if (s.length() > 0  ){
                    // A change of 0 takes the else branch and shows 0 with the down arrow lit.
                    if(altitudeDiff >0) {
                        differenceText.setText(String.valueOf(altitudeDiff));
                        altimeterUpImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_altimeter_up));
                        altimeterDownImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_altimeter_down_dsbld));

                    }
                    else {
                        differenceText.setText(String.valueOf(-1 * altitudeDiff));
                        altimeterUpImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_altimeter_up_dsbld));
                        altimeterDownImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_altimeter_down));
                    }
                }
            }
        }

        altitudeReadings.add((int)metersToFeet(location.getAltitude()));

        // This runs on every fix, so infoLabel always shows the current altitude; only the
        // difference and arrows wait for the minute timer.
        String data = String.valueOf((int)metersToFeet(location.getAltitude()))+" ft";
        ss1 = new SpannableString(data);
        ss1.setSpan(new RelativeSizeSpan(2f), 0,data.length()-3,0);
        ss1.setSpan(new RelativeSizeSpan(1f), data.length()-3,data.length(),0);
        infoLabel.setText(ss1);

        infoLabel.setVisibility(View.VISIBLE);

        if(location.hasSpeed()) {
            speedMS =location.getSpeed();
            // Speed from the fix is in m/s, and 3.6 turns it into km/h. For example, 10 m/s is 36
            // km/h, which becomes "22" in mi/h (36 * 0.62137119) and "19" in knots (36 * 0.539957).
            speedKPH = speedMS*3.6;
            String speedNumber = String.format( Locale.ENGLISH,"%.0f", speedKPH);
            if ("mi/h".equals(this.speedUnit)) {
                speedNumber = String.format(Locale.ENGLISH, "%.0f", speedKPH * 0.62137119);
            } else if ("knots".equals(this.speedUnit)){
                speedNumber = String.format(Locale.ENGLISH, "%.0f", speedKPH * 0.539957);

            }


            SpannableString s = new SpannableString(speedNumber);
            s.setSpan(new RelativeSizeSpan(0.25f), s.length()-0, s.length(), 0);
            // The whole-number text is parsed back, so the needle moves in the chosen unit.
            speedometer.speedTo(Float.parseFloat(s.toString()));

            try {
                if (metersFragment != null ) {
                    // getSpeed is in m/s, so above 200 m/s (720 km/h) the meter fragment switches
                    // to its high-speed dial; any exception from that call is ignored.
                    if (location.getSpeed() > 200) metersFragment.showHighSpeedDial();
                }
            } catch (Exception exx) {}

        }
        // Before the map is ready the request waits for a later fix.
        if(shouldCenterMap && googleMap!=null){
            shouldCenterMap=false;
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 16),2000,null);
        }
        // Either way both fields end up holding this fix's position.
        if(lastLatitude==null && lastLongitude==null){
            lastLatitude=location.getLatitude();
            lastLongitude=location.getLongitude();
        }
        else{
            lastLatitude=location.getLatitude();
            lastLongitude=location.getLongitude();
        }

        long time = location.getTime();
        if(!hasCompass) {
            if (lastLocation == null) {
                // getBearing returns 0 when the fix carries no bearing. Later, bearingTo gives
                // -180 to 180, so -90 becomes (-90 + 360) % 360 = 270 and 90 stays 90.
                this.updateCompass(location.getBearing());
            } else {
                // Without a compass, the heading is the bearing from the previous fix to this one,
                // in 0..360. The first fix uses the reported bearing.
                this.updateCompass((lastLocation.bearingTo(location) + 360) % 360);
            }
        }
        lastLocation=location;
        double altitudeMeter = location.getAltitude();
        // The lookup runs synchronously in this callback and is tried again on each fix until a
        // name is stored.
        if (instrumentPanelShown) {
            if (cityName.equals("")) {
                try {
                    cityName = getCityName(location.getLatitude(), location.getLongitude());
                    saveLocationName(cityName);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
    @Override
    public void onProviderDisabled(String s) {

    }
    @Override
    public void onProviderEnabled(String s) {

    }
    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }
    @Override
    protected void onPause() {
        locationManager.removeUpdates(this);
        locationManager.removeGpsStatusListener(this);
        SharedPreferences.Editor prefsEditor = this.defaultPrefs.edit();
        Gson gson = new Gson();
        String json = gson.toJson(speedMeterState);
        prefsEditor.putString("data", json);
        prefsEditor.commit();

        super.onPause();
        System.out.println("onPause");

        stopService(new Intent(this, ServiceGPS.class));

        try {
            unregisterReceiver(locationReceiver);
        } catch (IllegalArgumentException ex) {
            // receiver was not registered
        }
    }
    @Override
    public void onResume() {
        super.onResume();
        trackingStarted=false;
        markersAdded=false;
        analytics.setCurrentScreen(this, "Home Screen",HomeScreenActivity.class.getSimpleName());

        // An inactive monitor is replaced by the saved JSON; an empty stored string makes Gson
        // return null, which the check below turns into a new monitor.
        if (!speedMeterState.isActive()) {
            Gson gson = new Gson();
            String json = this.defaultPrefs.getString("data", "");
            speedMeterState = gson.fromJson(json, SpeedMonitor.class);
        }




        if(speedMeterState == null){
            speedMeterState = new SpeedMonitor(this.speedMeterListener);
        }else{
            speedMeterState.setListener(this.speedMeterListener);

        }

        if(locationManager.getAllProviders().indexOf(LocationManager.GPS_PROVIDER) >= 0) {
            if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED)) {
                // Without either location permission, the rest of onResume, including the service
                // start and markers, is skipped.
                return;
            }
            // Minimum 500 ms between updates and no distance threshold; fixes are delivered to
            // onLocationChanged on the main thread.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 500L, 0.0F, this);
        } else {
            Log.w("MainActivity", "No GPS location provider found. GPS data display will not be available.");
        }

        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGpsDisabledDialog();
        }

        // The GPS status listener needs fine location; with only coarse the method stops here.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED)) {
            return;
        }
        locationManager.addGpsStatusListener(this);

        super.onResume();
        System.out.println("onResume");

        startService(new Intent(this, ServiceGPS.class));

        // The receiver is registered here and then replaced by a new one in
        // registerLocationReceiver at the end, which unregisters this one.
        registerLocationUpdateReceiver(locationReceiver);

        if(googleMap!=null){
            // Set first so a later onMapReady doesn't add the same markers again.
            markersAdded=true;
            addPlaceMarkers();
        }

        if(mapReady){
            restoreRoute();
        }

        registerLocationReceiver();
    }
    @Override
    protected void onStart() {
        // Start the GPS Services
        startService(new Intent(getBaseContext(), GpsServices.class));

        if(hasCompass){
            compassSensor.startListening();
        }
        metersFragment = new MeterFragment(this);
        super.onStart();
    }
    @Override
    protected void onStop() {
        super.onStop();
        if(hasCompass){
            compassSensor.stopListening();
        }
    }

    /**
     * Pushes the city to the meter fragment's weather display and stores it through
     * CityPreferences.
     */
    public void saveLocationName(String cityName) {
        metersFragment.refreshWeather(cityName);
        new CityPreferences(HomeScreenActivity.this).setCity(cityName);
    }

    /**
     * Reverse-geocodes one result in the default locale and returns its locality; an IOException
     * comes back wrapped in IllegalStateException.
     */
    public String getCityName(double lat,double lan){
        String cityName;
        Geocoder geocoder= new Geocoder(this, Locale.getDefault());
        try {
            // getFromLocation can return an empty list or a null locality. Either throws, and so
            // does an IOException (for example offline); the caller in onLocationChanged catches
            // it, saves no city and asks again on the next fix.
            List<Address> address = geocoder.getFromLocation(lat,lan,1);
            cityName = address.get(0).getLocality().toString();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return cityName;
    }
}
