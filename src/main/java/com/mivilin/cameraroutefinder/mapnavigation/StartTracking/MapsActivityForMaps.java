/*
 * Records a trip on a Google map while showing a speedometer, compass, altimeter and clock.
 * Location updates reach the activity in two ways: direct GPS updates from LocationManager in
 * onLocationChanged drive speed, altitude, heading and recentering, while broadcasts from the
 * NewGpsServices service reach dataReceiver and extend the drawn route. When the map arrives,
 * onMapReady reads the track id saved in the "mytrack" preferences and that track's status in
 * TrackDao, then starts a new track, resumes it, or asks the user which to do. stopTracking,
 * suspendTracking and startTrackingService each write the same status to the database row and to
 * the "stats" key in "Settings" before stopping or starting the service. The receivers are
 * registered in onResume and unregistered in onPause, so the two calls must stay paired.
 */
package com.mivilin.cameraroutefinder.mapnavigation.StartTracking;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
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
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.mivilin.cameraroutefinder.mapnavigation.ApiKeys;
import com.mivilin.cameraroutefinder.mapnavigation.Main.HomeScreenActivity;
import com.mivilin.cameraroutefinder.mapnavigation.Main.MeterFragment;
import com.mivilin.cameraroutefinder.mapnavigation.MarkerItem;
import com.mivilin.cameraroutefinder.mapnavigation.NewGpsServicePackge.GpsFix;
import com.mivilin.cameraroutefinder.mapnavigation.NewGpsServicePackge.MapHelper;
import com.mivilin.cameraroutefinder.mapnavigation.NewGpsServicePackge.MapTypeItem;
import com.mivilin.cameraroutefinder.mapnavigation.NewGpsServicePackge.NewGpsServices;
import com.mivilin.cameraroutefinder.mapnavigation.NewGpsServicePackge.TimeRecord;
import com.mivilin.cameraroutefinder.mapnavigation.R;
import com.mivilin.cameraroutefinder.mapnavigation.SpeedMeter.SpeedMonitor;
import com.mivilin.cameraroutefinder.mapnavigation.ads.AdsHelper;
import com.mivilin.cameraroutefinder.mapnavigation.o.CompassListener;
import com.mivilin.cameraroutefinder.mapnavigation.o.DirectionNames;
import com.mivilin.cameraroutefinder.mapnavigation.database.TrackDao;
import com.mivilin.cameraroutefinder.mapnavigation.p.RouteRenderer;
import com.mivilin.cameraroutefinder.mapnavigation.n.CityPreferences;
import com.mivilin.cameraroutefinder.mapnavigation.routes.RouteData;
import com.mivilin.cameraroutefinder.mapnavigation.routes.RouteLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.libraries.places.api.Places;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.mshohrat.speedometer.Speedometer;

import dialogs.action.base.ActionDialog;
import dialogs.action.base.DialogAction;
import dialogs.header.base.HeaderDialog;
import dialogs.header.base.style.HeaderStyle;
import dialogs.styled.base.ChoiceDialog;
import dialogs.styled.base.StandardDialog;
import dialogs.styled.base.StyledDialog;
import dmax.dialog.SpotsDialog;
import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Serves as the map-ready callback, as a direct GPS listener, as a GPS status listener, and as the
 * process-wide handler for uncaught exceptions, which onCreate installs.
 */
public class MapsActivityForMaps
        extends LocalizationActivity
        implements OnMapReadyCallback, LocationListener, GpsStatus.Listener, Thread.UncaughtExceptionHandler {

    /**
     * Counts the route points drawn so far. drawTrackRoute resets it to 0 and adds one per stored
     * point, dataReceiver adds one per broadcast, and trackCounter displays the total.
     */
    public int pointCount = 0;
    public MapHelper gpsHelper;
    LinearLayout metersLayout;
    public LinearLayout rightLayout;
    SharedPreferences.Editor prefsEditor;
    public SharedPreferences settings;
    public GoogleMap map;
    ImageButton myLocationButton, zoomInButton, zoomOutButton, mapTypeButton;
    TextView polylineButton;
    public ImageView stopTrackingButton,playPauseButton;
    public TrackDao trackDb;
    TextView trackCounter;
    /**
     * prevLatitude and prevLongitude hold the point before the current one. dataReceiver pairs
     * them with the current point to get the segment distance and to place the speed marker, and
     * the resume paths seed them from the last stored point.
     */
    public double prevLatitude;
    public double prevLongitude;
    /**
     * Both stay null until a start point is known. The meters click handler needs them non-null
     * before it stores the start in "fragment_update" and opens a detailed MeterFragment.
     */
    public Double startLongitude=null, startLatitude=null;
    /**
     * Holds segment distances from gpsHelper.distanceKm. dataReceiver adds a segment only when it
     * is longer than 0.01, so steps of 10 m or less are dropped.
     */
    public List<Double> distances=new ArrayList<>();
    /**
     * Gets one entry in whole feet on every call to onLocationChanged. speeds gets one value in
     * the display unit each time the location update carries a speed.
     */
    public List<Integer> altitudes=new ArrayList<>();
    List<Float> speeds=new ArrayList<>();
    /**
     * Uses -1 as the "no track" value, the same default used when reading "id" from "mytrack". The
     * meters click handler and computeTrackSpeeds refresh it, and dataReceiver checks it before
     * refreshing the meter fragment.
     */
    int trackId=-1;
    /**
     * Set by the play/pause button. While it is true, drawTrackRoute adds a speed or waiting-time
     * marker for every stored point after the first; while it is false, only the start and last
     * markers are drawn.
     */
    public boolean paused=false;
    RouteRenderer pauseController;
    public String trackTimestamp = "";
    /**
     * Makes onLocationChanged zoom to the first location update once. The flag is cleared only
     * when map exists, so an update that arrives before the map is ready does not use it up.
     */
    boolean firstFix = true;
    /**
     * Volatile because idleWatcher sets it on its own thread and onLocationChanged reads and
     * clears it on the main thread.
     */
    volatile boolean recenterPending = true;
    Intent serviceIntent;
    /**
     * Written by the touch listener on the main thread, and read and reset by the idleWatcher
     * thread, hence volatile.
     */
    volatile long lastTouchTime = System.currentTimeMillis();
    Thread idleWatcher, clockThread;
    /**
     * The default handler that was in place before onCreate installed this activity.
     * uncaughtException passes every error on to it, and onDestroy puts it back.
     */
    Thread.UncaughtExceptionHandler previousHandler;
    /**
     * Stays true until a start point exists. While it is true, the next broadcast point becomes
     * the "Starting Point" marker. resumeTrack and drawTrackRoute clear it so a resumed track does
     * not get a second start marker, and the meter fragment is refreshed only once it is false.
     */
    boolean startPending = true;
    public AlertDialog loadingDialog;
    ImageView pauseShowIcon;
    /**
     * Set by drawTrackRoute. The first location update after a resume writes its linking point and
     * waiting time under this id.
     */
    int activeTrackId = 0;
    /**
     * Set only by stopTracking. It makes a later suspendTracking (from onDestroy or a crash)
     * return early, so a deliberate exit keeps the status "off" instead of "suspend".
     */
    boolean stopped = false;
    /**
     * Set in onPause. On the next onResume it causes onMapReady to run again, which re-reads the
     * saved track status.
     */
    boolean activityPaused = false;
    /**
     * The latest speed as a whole-number string in the display unit, or "0" when the location
     * update has no speed. dataReceiver parses it to a float for the speed marker.
     */
    String speedText = "0";
    public Double lastLongitude;
    public Double lastLatitude;
    public LatLng lastLatLng;
    AdView adView;

    BroadcastReceiver angleReceiver;
    BroadcastReceiver controllerReceiver;
    BroadcastReceiver dataReceiver;

    /**
     * A background loop wakes every second and, after more than 30 s with no touch, sets
     * recenterPending. It then resets lastTouchTime, so an idle map is recentered at most once
     * every 30 s. onDestroy interrupts the thread.
     */
    public void startIdleWatcher() {
        idleWatcher = new Thread(new Runnable() {
            @Override
            public void run() {

                while (!Thread.currentThread().isInterrupted()) {

                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        // Interrupting a sleeping thread clears its interrupt flag. Setting the
                        // flag again here is what makes the while condition end the loop; without
                        // it the thread would keep running after onDestroy.
                        Thread.currentThread().interrupt();
                        e.printStackTrace();
                    }

                    // after 30 seconds without touching the map, recenter it on the next fix
                    if (System.currentTimeMillis() - lastTouchTime > 30*1000) {
                        lastTouchTime = System.currentTimeMillis();
                        recenterPending=true;
                    }

                }
            }
        });

        idleWatcher.start();
    }

    // Speed range boundaries of the current mode
    int speedRange1, speedRange2, speedRange3, speedRange4, speedRange5;

    List<MarkerItem> places;

    public double routeStartLatitude;
    public double routeStartLongitude;

    public String speedMode = "low_speed";

    public String speedUnit = "km/h";

    /**
     * Turns each saved place from TrackDao into a map marker. The title comes from getSnippet, the
     * snippet from getAddress, and the position is parsed from getPhone. It uses map directly, so
     * it is called only from onMapReady, after map has been assigned.
     */
    private void loadPlaceMarkers(){
        List<MarkerItem> places = trackDb.getPlaceMarkers();

        for(int i=0;i<places.size();i++) {

            MarkerOptions markerOptions = new MarkerOptions();
            String logTag = "Places=>";
            Log.d(logTag,"Address "+places.get(i).getAddress());
            Log.d(logTag,"Catagory "+places.get(i).getTitle());
            Log.d(logTag,"Location "+places.get(i).getPhone());
            Log.d(logTag,"Name "+places.get(i).getSnippet());
            Log.d(logTag,"ID "+places.get(i).getIndex());
            Log.d(logTag,"--------------------------------------");

            markerOptions.title(places.get(i).getSnippet());
            markerOptions.snippet(places.get(i).getAddress());
            String latLongText=places.get(i).getPhone();
            // The text between the first "(" and the first ")" is split on the comma into latitude
            // and longitude, so "(31.5,74.3)" gives 31.5 and 74.3. If the ")" is missing, the
            // substring call throws, and nothing in this method catches it.
            latLongText=latLongText.substring(latLongText.indexOf("(")+1,latLongText.indexOf(")"));
            String[] latLong=latLongText.split(",");
            markerOptions.position(new LatLng(Double.parseDouble(latLong[0]), Double.parseDouble(latLong[1])));
            Bitmap bmp=places.get(i).getIcon();
            if(bmp!=null) {
                double density = getResources().getDisplayMetrics().density;
                Bitmap marker=null;
                // A stored icon is masked with the "marker_mask" drawable and scaled by screen
                // density: at least 4 gives 120 px, at least 3 gives 72, at least 2 gives 60, at
                // least 1.5 gives 30, at least 1 gives 18, and anything lower gives 50. For
                // example, a density of 2.75 gives a 60×60 marker. Every branch repeats the same
                // mask step and differs only in size.
                if(density>=4.0) {
                    marker=MapHelper.applyMask(bmp, BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("marker_mask", "drawable", getPackageName())));
                    marker = Bitmap.createScaledBitmap(marker, 120, 120, true);
                }
                else if(density>=3.0) {
                    marker=MapHelper.applyMask(bmp, BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("marker_mask", "drawable", getPackageName())));
                    marker = Bitmap.createScaledBitmap(marker, 72, 72, true);
                }
                else if(density>=2.0) {
                    marker=MapHelper.applyMask(bmp, BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("marker_mask", "drawable", getPackageName())));
                    marker = Bitmap.createScaledBitmap(marker, 60, 60, true);
                }
                else if(density>=1.5) {
                    marker=MapHelper.applyMask(bmp, BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("marker_mask", "drawable", getPackageName())));
                    marker = Bitmap.createScaledBitmap(marker, 30, 30, true);
                }
                else if(density>=1.0) {
                    marker=MapHelper.applyMask(bmp, BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("marker_mask", "drawable", getPackageName())));
                    marker = Bitmap.createScaledBitmap(marker, 18, 18, true);
                }
                else
                    {
                        marker=MapHelper.applyMask(bmp, BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("marker_mask", "drawable", getPackageName())));
                        marker = Bitmap.createScaledBitmap(marker, 50, 50, true);
                    }

                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(marker));
            }
            else
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(MapHelper.toBitmap(getResources().getDrawable
                        (MapHelper.getPlaceIcon(places.get(i).getTitle())))));

            map.addMarker(markerOptions);

        }

    }

    /**
     * Builds a list with one header row followed by one name per saved place. With two places the
     * array holds three items, headed "Select a Place:"; with none it holds only "No My Place
     * Found". The places are also kept in the field.
     */
    private void setupPlaceSpinner(){

        places = trackDb.getPlaceMarkers();
        String[] items=new String[places.size()+1];
        if(places.size()>0)
            items[0]="Select a Place:";
        else
            items[0]="No My Place Found";

        for(int i=1;i<items.length;i++)
            items[i]=places.get(i-1).getSnippet();

        ArrayAdapter<String> adapter=new ArrayAdapter<>(MapsActivityForMaps.this,android.R.layout.simple_spinner_item ,items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    }

    /**
     * Resets the needle to 0, then sets the dial maximum and the five range boundaries for
     * speedMode from "Settings", using the defaults shown when a key is missing. "walking" and
     * "cycle" share the _cycle keys, and "flying" and "boat" share the _flying keys. For any other
     * mode the maximum is left unchanged and the ranges keep their previous values (0 before the
     * first call), and the final limit is then taken from that speedRange3.
     */
    private void applySpeedSettings(){

        speedometer.setCurrentSpeed(0);
        speedometer.setSpeedLimit(80);
        speedometer.speedTo(0f);

        if (speedMode.equals("walking") || speedMode.equals("cycle")) {
            speedometer.setmMaxSpeed(80.00f);
            speedRange1 = settings.getInt("range1_cycle", 8);
            Log.i("Prefrence range1_cycle", String.valueOf(speedRange1));
            speedRange2 = settings.getInt("range2_cycle", 20);
            Log.i("Prefrence range2_cycle", String.valueOf(speedRange2));
            speedRange3 = settings.getInt("range3_cycle", 32);
            Log.i("Prefrence range3_cycle", String.valueOf(speedRange3));
            speedRange4 = settings.getInt("range4_cycle", 44);
            Log.i("Prefrence range4_cycle", String.valueOf(speedRange4));
            speedRange5 = settings.getInt("range5_cycle", 56);
            Log.i("Prefrence range5_cycle", String.valueOf(speedRange5));
            speedometer.setSpeedLimit(speedRange3);


        } else if (speedMode.equals("low_speed")) {
            speedometer.setmMaxSpeed(260.0f);

            speedRange1 = settings.getInt("range1_low_speed", 26);
            Log.i("Prefrencerng1_low_speed", String.valueOf(speedRange1));
            speedRange2 = settings.getInt("range2_low_speed", 65);
            Log.i("Prefrencerng2_low_speed", String.valueOf(speedRange2));
            speedRange3 = settings.getInt("range3_low_speed", 104);
            Log.i("Prefrencerng3_low_speed", String.valueOf(speedRange3));
            speedRange4 = settings.getInt("range4_low_speed", 143);
            Log.i("Prefrencerng4_low_speed", String.valueOf(speedRange4));
            speedRange5 = settings.getInt("range5_low_speed", 182);
            Log.i("Prefrencerng5_low_speed", String.valueOf(speedRange5));
            speedometer.setSpeedLimit(speedRange3);


        } else if (speedMode.equals("high_speed")) {

            speedometer.setmMaxSpeed(455.0f);

            speedRange1 = settings.getInt("range1_high_speed", 45);
            Log.i("Prefrencerng1_hgh_speed", String.valueOf(speedRange1));
            speedRange2 = settings.getInt("range2_high_speed", 113);
            Log.i("Prefrencerng2_hgh_speed", String.valueOf(speedRange2));
            speedRange3 = settings.getInt("range3_high_speed", 182);
            Log.i("Prefrencerng3_hgh_speed", String.valueOf(speedRange3));
            speedRange4 = settings.getInt("range4_high_speed", 250);
            Log.i("Prefrencerng4_hgh_speed", String.valueOf(speedRange4));
            speedRange5 = settings.getInt("range5_high_speed", 318);
            Log.i("Prefrencerng5_hgh_speed", String.valueOf(speedRange5));
            speedometer.setSpeedLimit(speedRange3);

        } else if (speedMode.equals("flying") || speedMode.equals("boat")) {
            speedometer.setmMaxSpeed(1560.0f);

            speedRange1 = settings.getInt("range1_flying", 156);
            Log.i("Prefrence range1_flying", String.valueOf(speedRange1));
            speedRange2 = settings.getInt("range2_flying", 390);
            Log.i("Prefrence range2_flying", String.valueOf(speedRange2));
            speedRange3 = settings.getInt("range3_flying", 624);
            Log.i("Prefrence range3_flying", String.valueOf(speedRange3));
            speedRange4 = settings.getInt("range4_flying", 858);
            Log.i("Prefrence range4_flying", String.valueOf(speedRange4));
            speedRange5 = settings.getInt("range5_flying", 1092);
            Log.i("Prefrence range5_flying", String.valueOf(speedRange5));
            speedometer.setSpeedLimit(speedRange3);


        }


        // The unit is applied after the ranges are chosen, and the limit is set once more after
        // the unit change. The limit is always the third boundary, for example 104 in low_speed
        // with default preferences.
        speedometer.changeUnit(speedUnit);
        speedometer.setSpeedLimit(speedRange3);

    }

    public Speedometer speedometer;

    Boolean altitudeInitialized=false;
    int lastAltitude=0;
    int altitudeDelta=0;
    long nextAltitudeTime = 0;
    ImageView altimeterUpIcon,altimeterDownIcon;
    TextView altitudeDiffText;

    TextView drivingModeText;
    private TextView degreesText;
    private float bearing;
    Location lastLocation;
    private CompassListener compassSensor;
    private LocationManager locationManager;
    private ImageView compassPlate,compassPin;
    private DirectionNames compassFormatter;
    Boolean hasCompass=true;

    double latitude=-1, longitude=-1;
    public ProgressBar progressBar;

    /**
     * Waits 1500 ms on the main thread's Handler, then inserts a track row with the given time and
     * the current time in milliseconds. It commits the returned row id as "id" in "mytrack" and
     * only then starts the service. Until the delay ends, "mytrack" still holds the previous
     * track's id.
     */
    public void saveTrackIdAndStart(final String trackTime)
    {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                SharedPreferences.Editor editor = getSharedPreferences("mytrack", MODE_PRIVATE).edit();
                long trackid = trackDb.insertTrack(trackTime, ""+ System.currentTimeMillis());
                editor.putLong("id", trackid);
                editor.commit();
                startService(serviceIntent);

            }
        }, 1500);
    }

    public PolylineOptions routePolyline;
    private SpeedMonitor.SpeedListener speedListener;
    private SharedPreferences defaultPrefs;


    /**
     * Only the filtered heading is used; the raw heading is ignored. Both view updates are posted
     * with runOnUiThread, so they run on the main thread whatever thread the sensor callback
     * arrives on.
     */
    private CompassListener.OrientationCallback createCompassListener() {
        return new CompassListener.OrientationCallback() {
            // fired when the compass orientation changes
            @Override
            public void onHeadingChanged(final float filteredHeading, float rawHeading) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        rotateCompassPlate(filteredHeading);
                        setHeadingText(filteredHeading);
                    }
                });
            }
        };
    }

    private void initCompass() {
        compassSensor = new CompassListener(this);
        compassSensor.setListener(createCompassListener());
    }


    /**
     * Animates the plate from minus the previous heading to minus the new one, about its centre,
     * over 500 ms. fillAfter keeps the final angle. Storing the heading in bearing makes the next
     * animation start where this one ended. For a heading of 90 the plate ends at -90, so north
     * turns to the left.
     */
    private void rotateCompassPlate(float heading) {
        RotateAnimation headingAnim = new RotateAnimation(-bearing, -heading,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        bearing = heading;
        headingAnim.setDuration(500);
        headingAnim.setRepeatCount(0);
        headingAnim.setFillAfter(true);
        compassPlate.startAnimation(headingAnim);

    }

    /**
     * The text comes from DirectionNames.getDirectionLabel for the same heading that rotated the
     * plate.
     */
    private void setHeadingText(float heading) {
        degreesText.setText(compassFormatter.getDirectionLabel(heading));

    }

    long startTime;
    public boolean inMetersView;
    TextView clockText;
    public MeterFragment metersFragment;
    double lastDistance;
    TextView infoLabel;
    public long altitudeCheckTime;
    public double averageAltitude=0;

    public TextView titleText;

    /**
     * Total waiting time of a track in hours: each record adds end minus start in ms, then ms go
     * to seconds and seconds to hours, e.g. 7 200 000 ms gives 7200 s and 2.0 h. Any exception
     * yields 0.
     */
    private double computeTrackHours(int _trackId)
    {

        long x = 0;
        try {
            // Opens its own TrackDao on the activity instead of using the trackDb field. Because
            // of the catch block, any database failure gives 0 hours.
            TrackDao trackDb=new TrackDao(this);

            List<TimeRecord> times=trackDb.getWaitingTimes(_trackId);
            for(int i=0;i<times.size();i++)
                x+=times.get(i).getEndTime()-times.get(i).getStartTime();
            x=x/1000;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return 0;
        }

        return (double) x/3600;
    }

    public long altitudeBaselineTime = 0;
    /**
     * Returns the length in ms of the waiting record whose end time exactly equals the point's
     * time, or 0 if none matches. For a record from 1000 to 61000 and a point time of 61000, the
     * result is 60000. If several records match, the last one wins.
     */
    private long computeWaitTime(long _pointTime,long _trackId)
    {
        List<TimeRecord> times = trackDb.getWaitingTimes(_trackId);
        long waitTime = 0;
        for(int i=0;i<times.size();i++)
            if(_pointTime == times.get(i).getEndTime())
                waitTime=times.get(i).getEndTime()-times.get(i).getStartTime();
        return waitTime;
    }

    /**
     * Returns {overall average, moving average}, or null when "mytrack" has no id, and stores the
     * id in trackId as a side effect. The point distances are summed and divided by the hours
     * since the track started; then the waiting hours from computeTrackHours are subtracted and
     * the sum is divided again. For example, 12 over 2 h with 0.5 h waiting gives 6.0 and 8.0.
     * With zero hours the double division gives Infinity or NaN instead of throwing.
     */
    private double[] computeTrackSpeeds(){
        SharedPreferences mySettings = getSharedPreferences("mytrack", MODE_PRIVATE);
        trackId = (int) mySettings.getLong("id", -1);

        if(trackId==-1)
            return null;

        long time=(System.currentTimeMillis()-trackDb.getTrackStartTime(trackId))/1000;
        double startToEnd = (double)time/3600;

        double startEndSpeed = gpsHelper.sumValues(trackDb.getPointDistances(trackId))/startToEnd;
        startToEnd=startToEnd-computeTrackHours(trackId);
        double trackSpeed=gpsHelper.sumValues(trackDb.getPointDistances(trackId))/startToEnd;
        double speeds[]={startEndSpeed,trackSpeed};

        return speeds;
    }
    
    public int climbFeet15=0,climbFeet60=0;
    /**
     * Does nothing until altitudeHistory has at least 15 samples. After more than 15 minutes since
     * altitudeCheckTime, it stores the gain between the newest sample and the 15th from last,
     * converted by gpsHelper.toFeet. After more than an hour, it does the same using the 60th from
     * last. The offsets count samples, one per location update, not minutes.
     */
    public void updateAltitudeStats()
    {
        Log.d("timedifference",""+(System.currentTimeMillis()-altitudeCheckTime));
        if(altitudeHistory.size()<15)
            return;

        if(System.currentTimeMillis()-altitudeCheckTime>15*60*1000)
            climbFeet15=(int)gpsHelper.toFeet(altitudeHistory.get(altitudeHistory.size()-1)
                    -altitudeHistory.get(altitudeHistory.size()-15));

        if(System.currentTimeMillis()-altitudeCheckTime>60*60*1000)
            climbFeet60=(int)gpsHelper.toFeet(altitudeHistory.get(altitudeHistory.size()-1)
                    -altitudeHistory.get(altitudeHistory.size()-60));


    }

    List<Double> altitudeSamples=new ArrayList<>();
    List<Double> altitudeHistory=new ArrayList<>();

    /**
     * Averages only the first six altitudes: once six samples are held, the early return stops
     * further additions and the average stops changing. For example, samples of 100, 102 and 104
     * give 102.
     */
    public void updateAverageAltitude(Location location)
    {
        if(altitudeSamples.size()>0x5)
            return;

        altitudeSamples.add(location.getAltitude());
        Double totalAltitude=0.0;

        for(int i=0;i<altitudeSamples.size();i++)
            totalAltitude+=altitudeSamples.get(i);

        averageAltitude=totalAltitude/altitudeSamples.size();


    }
    /**
     * Sets the mode and a temporary dial of 420, and tells the meter fragment if it exists; the
     * catch also covers a null fragment. applySpeedSettings then replaces the maximum with 455 and
     * loads the high_speed ranges. The mode is not written to "Settings" here.
     */
    public void switchToHighSpeed()
    {
        speedMode ="high_speed";
        speedometer.setmMaxSpeed(420.0f);
        speedometer.setSpeedLimit(420);
        try{metersFragment.showHighSpeedDial();}catch(Exception e){}
        applySpeedSettings();
    }

    /**
     * Reads "mode" from "Settings", defaulting to "low_speed", and applies that mode's dial and
     * ranges.
     */
    public void loadSpeedMode()
    {
        speedMode = settings.getString("mode", "low_speed");
        applySpeedSettings();
    }

    /**
     * Shows a dialog that cannot be cancelled; its OK button opens the system location settings
     * screen. Any exception thrown while building or showing the dialog is swallowed.
     */
    public void showGpsDisabledDialog()
    {
        try {
            StyledDialog alert = null;

            alert = new StandardDialog(MapsActivityForMaps.this, StandardDialog.ButtonLayout.VERTICAL)
                    .setTopColorRes(R.color.colorPrimary)
                    .setButtonsColorRes(R.color.colorAccent)
                    .setIcon(R.drawable.ic_info_outline_white_36dp)
                    .setTitle(getResources().getString(R.string.gps_disabled))
                    .setMessage(getResources().getString(R.string.please_enable_gps))
                    .setPositiveButton(android.R.string.ok,
                            new View.OnClickListener(){
                                @Override
                                public void onClick(View view) {
                                    Intent gpsOptionsIntent = new Intent(
                                            android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                    startActivity(gpsOptionsIntent);
                                }
                            }

                    ).setCancelable(false);

            alert.show();

        }
        catch(Exception e)
        {

        }
    }

    /**
     * Every second the thread posts a UI update that formats the current time as "hh:mm a" in the
     * default locale and splits it on the space. The time part keeps its size and the AM/PM part
     * is drawn at 35%, so "09:41 PM" shows as "09:41" followed by a small "PM" with no space. An
     * interrupt during sleep exits through the catch and ends the thread.
     */
    public void startClockDisplay()
    {
        clockThread=new Thread()
        {
            @Override
            public void run()
            {
                try {
                    while(!isInterrupted())
                    {
                        Thread.sleep(1000);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                long timeInMilliseconds =  System.currentTimeMillis();
                                Format formatter = new SimpleDateFormat("hh:mm a");

                                String time=formatter.format(timeInMilliseconds);
                                String timeParts[]=time.split(" ");
                                SpannableStringBuilder sb=new SpannableStringBuilder();

                                for(int i=0;i<timeParts.length;i++)
                                {
                                    SpannableString ss1=  new SpannableString(timeParts[i]);
                                    if(i==0)
                                        ss1.setSpan(null, 0, timeParts[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    else
                                        ss1.setSpan(new RelativeSizeSpan(.35f), 0, timeParts[i].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    sb.append(ss1);
                                }
                                clockText.setText(sb);
                            }
                        });
                    }

                } catch (InterruptedException e) {

                }
            }
        };
        clockThread.start();
    }

    LatLng resumeLatLng;
    /**
     * Marks the saved track "off" in the database and "stats" as "off" in "Settings", then stops
     * the service. The id stays in "mytrack", so the next onMapReady reads the status "off" and
     * starts a new track.
     */
    public void stopTracking() {
        stopped=true;
        SharedPreferences mySettings = getSharedPreferences("mytrack", Context.MODE_PRIVATE);
        if (mySettings != null) {

            long id = mySettings.getLong("id", -1);
            if((int)id!=-1) {

                trackDb.setTrackStatusOff((int) id);

            }

        }

        SharedPreferences.Editor editor2 = getSharedPreferences("Settings", MODE_PRIVATE).edit();
        editor2.putString("stats", "off");
        editor2.commit();
        stopService(serviceIntent);
    }
    /**
     * After stopTracking this returns at once. Otherwise the saved track becomes "suspend", which
     * makes the next onMapReady show the resume dialog. It is called from onDestroy and from
     * uncaughtException.
     */
    public void suspendTracking()
    {
        if(stopped)
            return;

        SharedPreferences mySettings = getSharedPreferences("mytrack", Context.MODE_PRIVATE);
        if (mySettings != null) {

            long id = mySettings.getLong("id", -1);
            if((int)id!=-1) {

                trackDb.setTrackStatusSuspended((int) id);

            }

        }

        SharedPreferences.Editor editor2 = getSharedPreferences("Settings", MODE_PRIVATE).edit();
        editor2.putString("stats", "suspend");
        editor2.commit();
        stopService(serviceIntent);
    }

    public Double currentLatitude=null;
    public Double currentLongitude=null;


    /**
     * Marks the saved track "on" in the database and "stats" as "on", then starts the service. A
     * track left with status "on" is resumed directly by onMapReady.
     */
    public void startTrackingService() {

        SharedPreferences mySettings = getSharedPreferences("mytrack", Context.MODE_PRIVATE);
        if (mySettings != null) {

            long id = mySettings.getLong("id", -1);

            if((int)id!=-1)
            {
                trackDb.setTrackStatusOn((int) id);
            }

        }


        SharedPreferences.Editor editor2 = getSharedPreferences("Settings", MODE_PRIVATE).edit();

        editor2.putString("stats", "on");
        editor2.commit();

        startService(serviceIntent);
    }

    /**
     * Copies the current camera, changing only its bearing. It first moves the camera to the
     * current target, then animates to the new bearing over 2 s. The angle comes from
     * angleReceiver.
     */
    public void rotateCamera(float angle)
    {
        CameraPosition.Builder builder = CameraPosition.builder(map.getCameraPosition());

        builder.bearing(angle);
        CameraPosition cameraPos = builder.build();
        map.moveCamera(CameraUpdateFactory.newLatLng(cameraPos.target));
        map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPos), 2000, null);
    }


    /**
     * Runs when the map is delivered and again from onResume after a pause, with the stored map.
     * It stores the map and sets up its controls, centres on any coordinates passed in the intent,
     * and then decides the track state. Without either location permission it returns before
     * dismissing the loading dialog and before any track handling.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        map=googleMap;

        if (ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this,Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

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
            map.getUiSettings().setMapToolbarEnabled(false);


        map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {

                if(currentLatitude!=null&&currentLongitude!=null)
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(currentLatitude, currentLongitude), 16), 2000, null);

                return true;
            }
        });


        // Missing extras read as 0, and the camera moves only when both values are non-zero. These
        // values also overwrite the latitude and longitude fields, which the my-location button
        // uses.
        latitude =getIntent().getDoubleExtra("lat",0);
        longitude=getIntent().getDoubleExtra("long",0);

        if(latitude!=0&&longitude!=0)
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16), 2000, null);


        // Uses the saved id and its database status: "off" starts a new track, "suspend" asks the
        // user, and any other status resumes the track without showing the dialog. With no saved
        // id a new track starts. Each path dismisses the loading dialog first.
        SharedPreferences mySettings = getSharedPreferences("mytrack", Context.MODE_PRIVATE);
        if (mySettings != null) {

            long id = mySettings.getLong("id", -1);

            if((int)id!=-1) {

                String tstatus=trackDb.getTrackStatus((int)id);

                loadingDialog.dismiss();
                if (tstatus.equals("off")) {

                    startNewTrack();

                }
                else if(tstatus.equals("suspend"))
                {

                    showResumeDialog((int)id);
                    getIntent().getBooleanExtra("isfromShare",false);

                } else {

                    resumeTrack((int) id, false);


                }

            }
            else
            {
                loadingDialog.dismiss();
                startNewTrack();
            }
        }
        else
            loadingDialog.dismiss();

        activityPaused = false;
        // Place markers need the map, so they are added here. A route passed with the isFoundRoute
        // extra is then drawn through drawSavedRoute, and any failure there is only printed.
        loadPlaceMarkers();
        boolean isFoundRoute = getIntent().getBooleanExtra("isFoundRoute", false);

        if (isFoundRoute) {

            try {
                drawSavedRoute();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    /**
     * Used when there is no compass sensor: onLocationChanged passes in a heading worked out from
     * GPS.
     */
    public void updateCompass(float heading) {
        rotateCompassPlate(heading);
        setHeadingText(heading);
    }


    /**
     * Starts a fresh track. It sets "mode" to "low_speed" in "Settings", takes the current time in
     * milliseconds as the track timestamp, schedules the delayed insert and service start, and
     * reloads the speed mode, which is now low_speed.
     */
    private void startNewTrack()
    {
        SharedPreferences sharedPreferences = getSharedPreferences("Settings", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        if(editor==null) {

            editor.putBoolean("ShowLatLong",false);
            editor.putBoolean("show_markers",false);
            editor.putBoolean("measurement",false);
            editor.putInt("range1_cycle",8);
            editor.putInt("range2_cycle",20);
            editor.putInt("range3_cycle",32);
            editor.putInt("range4_cycle",44);
            editor.putInt("range5_cycle",56);

            editor.putInt("range1_low_speed",26);
            editor.putInt("range2_low_speed",65);
            editor.putInt("range3_low_speed",104);
            editor.putInt("range4_low_speed",143);
            editor.putInt("range5_low_speed",182);

            editor.putInt("range1_high_speed",45);
            editor.putInt("range2_high_speed",113);
            editor.putInt("range3_high_speed",182);
            editor.putInt("range4_high_speed",250);
            editor.putInt("range5_high_speed",318);

            editor.putInt("range1_flying",156);
            editor.putInt("range2_flying",390);
            editor.putInt("range3_flying",624);
            editor.putInt("range4_flying",858);
            editor.putInt("range5_flying",1092);

            editor.putString("loc_unit","lat_long");
            editor.putString("mode", "low_speed");
            editor.putString("speed_unit", "km/h");
            editor.putString("driving_mode", "rural");
            editor.putString("temp_unit", "celsius");
            editor.putString("elevation", "place_marker");
            editor.putString("language", "en");
            editor.commit();
        }
        // Every new track starts in low_speed, whatever mode was saved before, so loadSpeedMode
        // below applies the low_speed ranges.
        editor.putString("mode", "low_speed");
        editor.commit();

        speedMode ="low_speed";

        trackTimestamp=""+ System.currentTimeMillis();

        saveTrackIdAndStart(trackTimestamp);

        // The bar is shown only when it is currently INVISIBLE (not GONE) and no point has arrived
        // yet. dataReceiver sets it to GONE when the first point arrives.
        if(progressBar.getVisibility()==View.INVISIBLE)
        {

            if(currentLatitude==null||currentLongitude==null)
                progressBar.setVisibility(ProgressBar.VISIBLE);

            Log.i("Progress Bar", "Thread start");

        }

        loadSpeedMode();
    }

    /**
     * "Continue Previous Track" resumes the track and passes true to resumeTrack. "Start New
     * Track" marks the saved track "off" and then starts a new one, so the old track is never
     * resumed afterwards.
     */
    private void showResumeDialog(final int trackid)
    {
        new AlertDialog.Builder(this)
                .setTitle("Previous Track was not closed properly")
                .setMessage("Do you want to continue with previous track or start a new one")
                .setPositiveButton("Continue Previous Track", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        resumeTrack(trackid,true);
                    }
                })
                .setNegativeButton("Start New Track", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                        SharedPreferences mySettings = getSharedPreferences("mytrack", Context.MODE_PRIVATE);
                        if (mySettings != null) {

                            long id = mySettings.getLong("id", -1);

                            if((int)id!=-1)
                                trackDb.setTrackStatusOff((int) id);

                        }
                        startNewTrack();

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Marks the track "on" and starts the service, clears the map and redraws any saved route. It
     * then restores the start and previous coordinates from the first and last stored points. The
     * new routePolyline begins at the last point, so broadcast points join the old route, and
     * startPending is cleared so no second start marker appears. If the points cannot be read, the
     * error is logged and the coordinates keep their earlier values.
     */
    public void resumeTrack(final int trackid,boolean startService)
    {
        startTrackingService();

        if(map!=null) {
            map.clear();

        }
        try {
            drawSavedRoute();
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        try{
           GpsFix firstPoint=trackDb.getFirstPoint(trackid);
           GpsFix lastPoint =trackDb.getLastPoint(trackid);
            firstPoint.getLatitude();
            firstPoint.getLongitude();
            prevLatitude=lastPoint.getLatitude();
            prevLongitude=lastPoint.getLongitude();
            startLatitude=firstPoint.getLatitude();
            startLongitude=firstPoint.getLongitude();
            startPending=false;
            lastLatLng=new LatLng(prevLatitude, prevLongitude);
            routePolyline = new PolylineOptions();
            routePolyline.width(12);
            routePolyline.color(getResources().getColor(R.color.seagreen));
            routePolyline.add(lastLatLng);
            map.addPolyline(routePolyline);
            Log.d("trackingcont", "found first and last points");
        }
        catch(Exception e)
        {
            e.printStackTrace();
            Log.d("trackingcont", " error in finding first and last points");
        }
        ProgressTask pt = new ProgressTask(MapsActivityForMaps.this,trackid,startService);
        pt.execute();
        loadingDialog.dismiss();
        startPending=false;


    }
    String elapsedText;

    /**
     * Returns the locality of the first geocoder result; without one (offline, no result or no
     * locality) the city saved last.
     */
    public String getLocalityName(double latitude, double longitude)
    {
        Geocoder geocoder;
        // The saved city is the fallback. Any IOException or RuntimeException, including an empty
        // result list or a null locality, keeps it.
        String locality=new CityPreferences(this).getCity();
        List<Address> addresses = null;
        geocoder = new Geocoder(this, Locale.getDefault());

        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            Address address = addresses.get(0);
            locality=address.getLocality().toString();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();

        }
        return locality;
    }

    /**
     * Passes a place name to the meter fragment. If metersFragment is still null, the resulting
     * exception is caught and printed.
     */
    public void sendStatus(String status)
    {

        try {
            metersFragment.refreshWeather(status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Redraws a stored track. The first point gets the "Starting Point" marker and resets
     * startTime and timeText to that point's time. Later points get waiting-time or speed markers
     * only while paused. After the loop, a marker is placed on the last point, the camera zooms to
     * 15, and that point becomes the previous point. When isResume is true, it also prepares the
     * link that onLocationChanged makes on its next call.
     */
    public void drawTrackRoute(final int trackId,final boolean isResume)
    {

        activeTrackId=trackId;

        List<GpsFix> pointList=new ArrayList<GpsFix>();
        pointList=trackDb.getTrackPoints(trackId);

        pointCount = 0;
        PolylineOptions trackPolyline = new PolylineOptions();
        trackPolyline.width(12);
        trackPolyline.color(getResources().getColor(R.color.seagreen));
        long waitTime;
        String waitText;
        for(int i=0;i<pointList.size();i++)
        {
            waitTime = computeWaitTime(pointList.get(i).getTime(),trackId);
            // Splits the wait into minutes and leftover seconds. For 125000 ms the minutes are 2
            // and the seconds are 125 - 120 = 5, giving "2 min, 5 sec".
            if(waitTime > 60)
                waitText = String.format("%d min, %d sec", TimeUnit.MILLISECONDS.toMinutes(waitTime),TimeUnit.MILLISECONDS.toSeconds(waitTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(waitTime)));
            else
                waitText = waitTime/1000+" s";

            LatLng gpsPoint=new LatLng(pointList.get(i).getLatitude(), pointList.get(i).getLongitude());
            // The marker rotation is the stored getAccuracy value shifted by 180 and wrapped to
            // 0..359, so 270 gives 90. The final marker instead uses the negated value without
            // this shift.
            float orientation=(pointList.get(i).getAccuracy()+180)%360;
            if(i==0)
            {
                startLongitude=pointList.get(i).getLongitude();
                startLatitude=pointList.get(i).getLatitude();

                startTime=pointList.get(i).getTime();
                // Dividing by 1000 and multiplying back drops the milliseconds, so 1234567 becomes
                // 1234000 before formatting as "hh:mm:ss a".
                Date resultdate = new Date(startTime/1000 * 1000);

                SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd-hhmmss");
                SimpleDateFormat sdf2 = new SimpleDateFormat("yyMMdd-hh:mm a");
                SimpleDateFormat sdf3 = new SimpleDateFormat("hh:mm:ss a");

                sdf.setTimeZone(TimeZone.getDefault());

                timeText = sdf3.format(resultdate);

                map.addMarker(new MarkerOptions()
                        .position(gpsPoint)
                        .icon(BitmapDescriptorFactory.fromBitmap(MapHelper.toBitmap(getResources().getDrawable(R.drawable.ic_white_dot_outline))))
                        .title("Starting Point"));
            }
            else if(waitTime != 0)
            {
                if(paused) {
                    map.addMarker(new MarkerOptions()
                            .position(gpsPoint)
                            .flat(true)
                            .rotation(orientation)
                            .icon(gpsHelper.getSpeedIcon(pointList.get(i).getSpeed()))
                            .title("Wating Time " + waitText));
                }
            }
            else
            {
                if(paused) {
                    map.addMarker(new MarkerOptions()

                            .position(gpsPoint)
                            .flat(true)
                            .rotation(orientation)
                            .icon(gpsHelper.getSpeedIcon(pointList.get(i).getSpeed()))
                            .title("Speed " + pointList.get(i).getSpeed()));

                }
            }
            map.moveCamera(CameraUpdateFactory.newLatLng(gpsPoint));

            pointCount++;

            Log.i("databaseValues",gpsPoint.toString());

            trackPolyline.add(gpsPoint);

            // Called inside the loop, so each point adds another polyline holding every point so
            // far: three points draw lines of 1, 2 and 3 points on top of each other.
            map.addPolyline(trackPolyline);
        }

        if(pointList.size()>0x0){
            if(isResume)
            {
                // The next onLocationChanged consumes this flag once. It links the last stored
                // point to the new location and records a waiting time equal to that point's
                // getDuration value.
                resumePending=true;
                resumeTime=pointList.get(pointList.size()-1).getDuration();
                resumeLatLng=new LatLng(pointList.get(pointList.size()-1).getLatitude(), pointList.get(pointList.size()-1).getLongitude());
            }
            lastLatLng=new LatLng(pointList.get(pointList.size()-1).getLatitude(),pointList.get(pointList.size()-1).getLongitude());
            if(map==null)
                    return;

            trackMarker=map.addMarker(new MarkerOptions()
                            .position(lastLatLng)
                            .flat(true)
                            .rotation(-pointList.get(pointList.size() - 1).getAccuracy())
                            .icon(gpsHelper.getSpeedIcon(pointList.get(pointList.size() - 1).getSpeed()))
                            .title("Speed " + pointList.get(pointList.size() - 1).getSpeed()));

            map.animateCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, 15),2000,null);
            startPending=false;
            prevLatitude=lastLatLng.latitude;
            prevLongitude=lastLatLng.longitude;

        }
    }

    public Marker trackMarker=null;
    boolean resumePending=false;
    long resumeTime=0;
    /**
     * If the meter fragment is showing, this removes it and restores the title and the right-hand
     * buttons. Otherwise it asks the user to confirm leaving. On confirm, a loaded interstitial is
     * shown and returnToHome runs when it closes; if no ad is loaded, returnToHome runs at once.
     */
    @Override
    public void onBackPressed() {

        if(inMetersView)
        {

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.remove(metersFragment);
            fragmentTransaction.commit();
            inMetersView=false;
            titleText.setText(getResources().getString(R.string.app_name));
            if(rightLayout.getVisibility()!=View.VISIBLE)
                rightLayout.setVisibility(View.VISIBLE);

        }
        else {
            Log.i("back button for save", "executed");
            StyledDialog alert = null;

            alert = new StandardDialog(MapsActivityForMaps.this, StandardDialog.ButtonLayout.HORIZONTAL)
                    .setTopColorRes(R.color.colorPrimaryDark)
                    .setButtonsColorRes(R.color.dialogConfirm)
                    .setTopTitle("Exit Tracking")
                    .setTopTitleColor(getResources().getColor(R.color.white))
                    .setMessageRes(R.string.wanttoexit)
                    .setPositiveButton(android.R.string.ok,
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {

                                    if (AdsHelper.isLoaded()) {
                                        Log.d("TAG", "The interstitial was loaded.");
                                        AdsHelper.setCloseListener(new AdsHelper.CloseListener() {

                                                                       @Override
                                                                       public void onClosed() {

                                                                           returnToHome();
                                                                       }
                                                                   }

                                        );

                                        AdsHelper.showAd();
                                    } else {

                                        returnToHome();

                                        Log.d("TAG", "The interstitial wasn't loaded yet.");
                                    }



                                }

                            }

                    )
                    .setNegativeButton(android.R.string.no,
                            null
                    );

            alert.show();
        }


    }

    /**
     * stopTracking runs first, so the track is "off" and the suspendTracking in onDestroy returns
     * early. Setting "closed" in "Route_Draw" makes drawSavedRoute skip the stored route later.
     * The home screen receives the last broadcast coordinates, or 0 for both when there are none
     * yet.
     */
    public void returnToHome()
    {
        stopTracking();
        SharedPreferences.Editor e3 = getSharedPreferences("Route_Draw", MODE_PRIVATE).edit();
        e3.putBoolean("closed", true);
        e3.commit();

        Intent returnIntent=new Intent(MapsActivityForMaps.this,HomeScreenActivity.class);
        returnIntent.putExtra("backchk", true);

        if (currentLatitude != null && currentLongitude != null) {
            returnIntent.putExtra("lati", currentLatitude);
            returnIntent.putExtra("longi", currentLongitude);
        }
        else {
            returnIntent.putExtra("lati", 0);
            returnIntent.putExtra("longi", 0);
        }
        startActivity(returnIntent);
        finish();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returns true without navigating, so the up action does nothing here.
        return true;
    }


    /**
     * Builds the screen and its state. trackDb, settings and the speedometer must exist before
     * applySpeedSettings. LocationManager delivers updates on this thread's looper, so the first
     * onLocationChanged runs only after onCreate returns, by which time gpsHelper has been created
     * further down.
     */
    @SuppressLint({"LongLogTag", "MissingPermission"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_maps_for_maps);


        // Replaces the action bar with a custom view. Its close, stop and play/pause buttons are
        // found through that view, not through the content layout.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(R.layout.custom_action_bar);
        View v = getSupportActionBar().getCustomView();

        ImageView closeicon = v.findViewById(R.id.btn_close);
        closeicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();

            }
        });


        adView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);

        pauseController=new RouteRenderer(this);

        titleText=v.findViewById(R.id.title);
        titleText.setText(getResources().getString(R.string.trip_tracking));

        rightLayout = (LinearLayout) v.findViewById(R.id.rightll);
        stopTrackingButton = (ImageView) v.findViewById(R.id.btn_stopTracking);
        stopTrackingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Shows the same confirmation as the back button, built with HeaderDialog instead
                // of StandardDialog. "Yes" dismisses it and then goes home, after an interstitial
                // if one is loaded.
                HeaderDialog.Builder builder = new HeaderDialog.Builder(MapsActivityForMaps.this);
                builder.setTitle(getResources().getString(R.string.ExitTracking));
                builder.setDescription(getResources().getString(R.string.wanttoexit));
                builder.setStyle(HeaderStyle.HEADER_WITH_TITLE);
                builder.setHeaderColor(R.color.colorPrimaryDark);
                builder.setPositiveButton(getResources().getString(R.string.optin_yesbtn), new ActionDialog.ButtonCallback() {
                    @Override
                    public void onClick(ActionDialog dialog, DialogAction which) {

                        dialog.dismiss();

                        if (AdsHelper.isLoaded()) {
                            Log.d("TAG", "The interstitial was loaded.");
                            AdsHelper.setCloseListener(new AdsHelper.CloseListener() {

                                                           @Override
                                                           public void onClosed() {

                                                               returnToHome();
                                                           }
                                                       }

                            );

                            AdsHelper.showAd();
                        } else {

                            returnToHome();

                            Log.d("TAG", "The interstitial wasn't loaded yet.");
                        }

                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.No), new ActionDialog.ButtonCallback() {

                    @Override
                    public void onClick(ActionDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        });

        pauseShowIcon = (ImageView) findViewById(R.id.btn_pause_show);

        playPauseButton = (ImageView) v.findViewById(R.id.btn_playpauseTracking);
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // toggleDrawing returning true means the route is now drawn in paused form: paused
                // becomes true and the overlay shows a play icon. Otherwise paused is cleared and
                // a pause icon is shown. The paused flag also controls the per-point markers in
                // drawTrackRoute.
                if(pauseController.toggleDrawing()) {

                    pauseController.drawRoutes(map, true);
                    paused=true;
                    pauseShowIcon.setImageBitmap(gpsHelper.loadBitmap(R.drawable.ic_play));
                }
                else
                {
                    pauseController.drawRoutes(map, false);
                    paused=false;
                    pauseShowIcon.setImageBitmap(gpsHelper.loadBitmap(R.drawable.ic_pause));
                }
            }
        });

        //keep screen always on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        new ProgressDialog(this);
        startIdleWatcher();

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        TextView tv1 = (TextView) findViewById(R.id.txt_newgroup);
        RelativeLayout lay1 = (RelativeLayout) findViewById(R.id.layout_mqtt_show_status);

        // Every uncaught exception in the process goes to uncaughtException below, which suspends
        // the track, logs the error and hands it to the handler it replaced.
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        FirebaseAnalytics.getInstance(this);

        // The database object is created on the application context and shared by every tracking
        // method in this class. computeTrackHours is the only method that opens its own.
        trackDb=new TrackDao(getApplicationContext());
        routePolyline = new PolylineOptions();
        routePolyline.width(12);
        routePolyline.color(getResources().getColor(R.color.seagreen));

        settings = getSharedPreferences("Settings", MODE_PRIVATE);
        speedMode = settings.getString("mode", "low_speed");


        // The dialog cannot be cancelled and stays up until onMapReady or resumeTrack dismisses
        // it. onResume shows it again, and onMapReady, which onResume runs after a pause,
        // dismisses it again.
        loadingDialog = new SpotsDialog.Builder()
                .setMessage("Please Wait")
                .setContext(this)
                .setCancelable(false)
                .setTheme(R.style.SpotDialogTheme)
                .build();

        loadingDialog.show();

        speedometer = (Speedometer) findViewById(R.id.speed);
        speedometer.setBackGroundColor(getResources().getColor(R.color.colorPrimary));
        speedometer.setOffColor(getResources().getColor(R.color.semi_white));
        speedUnit = settings.getString("speed_unit", "km/h");

        altimeterUpIcon=(ImageView)findViewById(R.id.img_altimeter_up);
        altimeterDownIcon=(ImageView)findViewById(R.id.img_altimeter_down);

        prefsEditor=getSharedPreferences("fragment_update", MODE_PRIVATE).edit();


        applySpeedSettings();

        // Get GPS manager
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Asks for GPS updates every 1000 ms with no minimum distance, delivered to
        // onLocationChanged. They are removed in onDestroy, not in onPause.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);

        gpsHelper=new MapHelper(this);


        polylineButton = (TextView) findViewById(R.id.btn_polylineShow);
        polylineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles the route drawing like the play/pause button but leaves paused and the
                // overlay icon unchanged.
                if(pauseController.toggleDrawing())
                    pauseController.drawRoutes(map, true);
                else
                    pauseController.drawRoutes(map, false);
            }
        });
        final ImageView imageView = (ImageView) findViewById(R.id.imageview);
        SupportMapFragment mapFragment = ((SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map));

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(ProgressBar.GONE);
        // map stays null until onMapReady runs. onLocationChanged checks for null before any
        // camera move.
        mapFragment.getMapAsync(this);

        // The same intent is used to start and stop NewGpsServices in every tracking method.
        serviceIntent=new Intent(getBaseContext(),NewGpsServices.class);
        compassFormatter = new DirectionNames(this);
        drivingModeText = (TextView) findViewById(R.id.drivingmode);


        speedMeterState = new SpeedMonitor(speedListener);

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        myLocationButton =(ImageButton) findViewById(R.id.mylocation);
        myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // -1 means no location update has arrived yet. Otherwise the camera animates to
                // the latest position at zoom 16.
                if(latitude !=-1&& longitude !=-1)
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16), 2000, null);
            }
        });
        zoomInButton=(ImageButton) findViewById(R.id.home_plus);
        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map.animateCamera(CameraUpdateFactory.zoomIn());

            }
        });
        zoomOutButton=(ImageButton) findViewById(R.id.home_minus);
        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map.animateCamera(CameraUpdateFactory.zoomOut());
            }
        });

        speedListener = new SpeedMonitor.SpeedListener() {
        };

        metersLayout=(LinearLayout)findViewById(R.id.meters);


        // Opens the meter fragment with the elapsed time as hours mod 24, then minutes and
        // seconds, without padding: 3725000 ms is 3725 s and 62 min, which shows "1:2:5". time is
        // the elapsed hours, about 1.03 here. Without both start and current coordinates, a plain
        // fragment is shown. With a saved id of -1 nothing is shown at all.
        metersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                long timeInMilliseconds = System.currentTimeMillis()  - startTime;
                Log.d("Time haibhaii ", "First Time Difference " +startTime);
                Log.d("Time haibhaii ", "First Time Difference " +timeInMilliseconds);
                int seconds = (int) (timeInMilliseconds / 1000);
                int minutes = seconds / 60;

                String elapsedTime = ((minutes / 60) % 24) + ":" + (minutes % 60) + ":" + (seconds % 60);

                double time = (double) seconds / (60 * 60);
                double avgSpeed[];
                inMetersView = true;

                elapsedText=elapsedTime;
                if(startLatitude!=null&&startLongitude!=null&&currentLatitude!=null&&currentLongitude!=null)
                {
                    // The start coordinates are stored as strings in "fragment_update", next to
                    // current_lat and current_long, which dataReceiver writes.
                    prefsEditor.putString("StartLatitude", String.valueOf(startLatitude));
                    prefsEditor.putString("StartLongitude", String.valueOf(startLongitude));
                    prefsEditor.commit();
                    SharedPreferences settings = getSharedPreferences("mytrack", MODE_PRIVATE);
                    trackId = (int) settings.getLong("id", -1);
                    if (trackId == -1)
                        return;
                    lastDistance = gpsHelper.sumValues(trackDb.getPointDistances(trackId));

                    // The four branches pass 0 in place of a distance or average that is not
                    // positive. The final else is reached only when a comparison fails both ways,
                    // for example when lastDistance is NaN.
                    if ((time > 0)&&(lastDistance>0)) {

                        avgSpeed = computeTrackSpeeds();

                        metersFragment = new MeterFragment(MapsActivityForMaps.this, startTime, timeText, elapsedText, lastDistance, avgSpeed[0], avgSpeed[1]);
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.meters_fragment, metersFragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();

                        rightLayout.setVisibility(View.GONE);
                    } else if ((lastDistance > 0) && (time <= 0)) {
                        avgSpeed = computeTrackSpeeds();
                        metersFragment = new MeterFragment(MapsActivityForMaps.this, startTime, timeText, elapsedText, lastDistance, avgSpeed[0], 0);
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.meters_fragment, metersFragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();

                        rightLayout.setVisibility(View.GONE);
                    } else if ((time > 0) && (lastDistance <= 0)) {
                        avgSpeed = computeTrackSpeeds();
                        metersFragment = new MeterFragment(MapsActivityForMaps.this, startTime, timeText, elapsedText, 0, avgSpeed[0], avgSpeed[1]);
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.meters_fragment, metersFragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();

                        rightLayout.setVisibility(View.GONE);
                    } else if (((time <= 0)&&(lastDistance<=0))) {

                        metersFragment = new MeterFragment(MapsActivityForMaps.this, startTime, timeText, elapsedText, 0, 0, 0);
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.meters_fragment, metersFragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();

                        rightLayout.setVisibility(View.GONE);
                    } else {
                        metersFragment = new MeterFragment(MapsActivityForMaps.this, startTime, timeText, elapsedText);
                        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.meters_fragment, metersFragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();

                        rightLayout.setVisibility(View.GONE);
                    }


                }
                else{
                    metersFragment = new MeterFragment(MapsActivityForMaps.this, startTime, timeText, elapsedText);
                    FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.replace(R.id.meters_fragment, metersFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();

                    rightLayout.setVisibility(View.GONE);

                }

            }
        });

        infoLabel=(TextView)findViewById(R.id.info_label);
        altitudeDiffText=(TextView)findViewById(R.id.difference);
        // Initial value only; drawTrackRoute replaces it with the first stored point's time when a
        // track is redrawn.
        startTime=System.currentTimeMillis();
        infoLabel.setVisibility(View.INVISIBLE);
        long seconds = System.currentTimeMillis() / 1000;

        Date resultdate = new Date(seconds * 1000);

        SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd-hhmmss");
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyMMdd-hh:mm a");
        SimpleDateFormat sdf3 = new SimpleDateFormat("hh:mm:ss a");

        sdf.setTimeZone(TimeZone.getDefault());

        // timeText is the start time of day, for example "09:41:07 PM". It is passed to every
        // MeterFragment built here.
        timeText = sdf3.format(resultdate);

        compassPlate = (ImageView) findViewById(R.id.main_activity_compass_plate_image);
        compassPin = (ImageView)findViewById(R.id.pin);
        degreesText = (TextView) findViewById(R.id.txtDegrees);
        // With a compass sensor, CompassListener rotates the plate. Without one, hasCompass is
        // false, the pin is shown, and onLocationChanged supplies the heading from GPS.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)) {

            compassPlate.setVisibility(View.VISIBLE);
            degreesText.setVisibility(View.VISIBLE);
            SensorManager sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

            initCompass();
            hasCompass=true;

        } else {

            hasCompass=false;
            compassPlate.setVisibility(View.VISIBLE);
            compassPin.setVisibility(View.VISIBLE);
            degreesText.setVisibility(View.VISIBLE);
        }


        mapTypeButton=(ImageButton) findViewById(R.id.map_type);
        mapTypeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StyledDialog alert = null;

                DonateOptionAdapter adapter = new DonateOptionAdapter(MapsActivityForMaps.this, gpsHelper.getMapTypes());

                // Choosing "Normal Map", "Satellite Map" or "Terrain Map" sets that map type and
                // shows the label in a toast. Any other label does nothing.
                alert = new ChoiceDialog(MapsActivityForMaps.this)
                            .setTopColorRes(R.color.colorPrimary)
                            .setTitle(getResources().getString(R.string.MapType))
                            .setIcon(R.drawable.ic_info_outline_white_36dp)
                            .setMessage(getResources().getString(R.string.PleaseSelectmaptypefromthefollowing)).setItems(adapter, new ChoiceDialog.OnItemSelectedListener<SpeedUnit>() {
                                @Override
                                public void onItemSelected(int index, SpeedUnit item) {
                                    String unitString = item.unit;
                                    if (unitString == "Normal Map") {
                                        Toast.makeText(MapsActivityForMaps.this, unitString, Toast.LENGTH_SHORT).show();
                                        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                    } else if (unitString == "Satellite Map") {
                                        Toast.makeText(MapsActivityForMaps.this, unitString, Toast.LENGTH_SHORT).show();
                                        map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                                    } else if (unitString == "Terrain Map") {
                                        Toast.makeText(MapsActivityForMaps.this, unitString, Toast.LENGTH_SHORT).show();
                                        map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                                    }

                                }
                            });

                alert.show();
            }
        });


        Places.initialize(getApplicationContext(), ApiKeys.keyPrefix + ApiKeys.apiKeyPart1+ApiKeys.apiKeyPart2);
        setupPlaceSpinner();
        clockText=(TextView)findViewById(R.id.clock);
        Typeface myfont = Typeface.createFromAsset(getAssets(),"fonts/meter_screen_bold.ttf");
        clockText.setTypeface(myfont);
        startClockDisplay();

        // On "location_controller_event" the map is cleared and the track named by the "trackid"
        // extra (default -1) is redrawn without the resume link. Any failure is only printed.
        controllerReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                    if(map!=null)
                        map.clear();
                intent.getStringExtra("jsonpath");

                try {
                    drawTrackRoute(intent.getIntExtra("trackid",-1),false);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        };

         // On "location_angle_update" the camera is rotated to the "angle" extra, which defaults
         // to 0.
         angleReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                double angle=intent.getDoubleExtra("angle", 0.0);
                rotateCamera((float) angle);

            }
        };

        // Each "location_update_new" broadcast is one recorded point. The receiver updates the
        // driving-mode label, counts the point, extends the route line, moves the current point
        // into previous, records the segment distance, stores the position and city, refreshes an
        // open meter fragment, and places either the start marker or a speed marker.
        dataReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                Log.d("newdata", "speed" + intent.getStringExtra("speed"));
                Log.d("newdata", "elevation" + intent.getStringExtra("elevation"));
                Log.d("newdata", "direction" + intent.getStringExtra("direction"));

                // The service marks a point above 200 with "changemode".
                if(intent.getBooleanExtra("changemode",false))
                {
                    switchToHighSpeed();
                }
                // The codes 111, 222, 333 and 444 set the four labels shown. A missing mode (-1)
                // shows "Default", and any other code leaves the label as it was.
                int mode=intent.getIntExtra("mode",-1);
                if(mode!=-1)
                {
                    switch (mode)
                    {
                        case 111:
                            drivingModeText.setText("Urban");
                            break;
                        case 222:
                            drivingModeText.setText("Rural");
                            break;
                        case 333:
                            drivingModeText.setText("MotorWay");
                            break;
                        case 444:
                            drivingModeText.setText("Highway");
                            break;

                    }
                }
                else
                    drivingModeText.setText("Default");

                progressBar.setVisibility(ProgressBar.GONE);

                pointCount= pointCount+1;

                trackCounter.setText("Runtime Markers " + pointCount);

                // A missing coordinate extra reads as 0.
                LatLng gpsPoint=new LatLng(intent.getDoubleExtra("lati", 0), intent.getDoubleExtra("longi", 0));

                routePolyline.add(gpsPoint);

                // The polyline keeps every point since the start or resume, and each broadcast
                // adds it to the map again as a new polyline.
                map.addPolyline(routePolyline);

                // On the first broadcast the current coordinates are still null, so the previous
                // point keeps whatever was set before: values restored by a resume, or 0.0.
                if(currentLatitude!=null&&currentLongitude!=null)
                {
                    prevLatitude = currentLatitude;
                    prevLongitude = currentLongitude;
                }

                currentLatitude=gpsPoint.latitude;
                currentLongitude=gpsPoint.longitude;

            // Keeps only segments longer than 0.01: 0.008 is dropped and 0.025 is stored. The
            // distance is computed a second time for the add.
            if(gpsHelper.distanceKm(new LatLng(prevLatitude, prevLongitude), new LatLng(currentLatitude, currentLongitude))>0.01)
            distances.add(gpsHelper.distanceKm(new LatLng(prevLatitude, prevLongitude), new LatLng(currentLatitude, currentLongitude)));

                lastLongitude = currentLongitude;
                lastLatitude = currentLatitude;

                prefsEditor.putString("current_lat", String.valueOf(lastLatitude));
                prefsEditor.putString("current_long", String.valueOf(currentLongitude));
                prefsEditor.commit();

                CityPreferences cpm = new CityPreferences(MapsActivityForMaps.this);
                // The city is looked up on every broadcast and looked up again when the meter
                // fragment is open. getLocalityName falls back to the stored city when geocoding
                // fails.
                cpm.setCity(getLocalityName(currentLatitude, currentLongitude));
                if (inMetersView&&!startPending) {


                    sendStatus(getLocalityName(currentLatitude, currentLongitude));
                    Log.d("meterfragment","true check");

                    // trackId is -1 until the meters click handler or computeTrackSpeeds has read
                    // it from "mytrack". Until then the open fragment receives only the place
                    // name.
                    if(trackId!=-1)
                    {

                        long timeInMilliseconds = System.currentTimeMillis()  - startTime;
                        int seconds = (int) (timeInMilliseconds / 1000);
                        int minutes = seconds / 60;

                        String elapsedTime = ((minutes / 60) % 24) + ":" + (minutes % 60) + ":" + (seconds % 60);
                        double avgSpeed[] = computeTrackSpeeds();
                        lastDistance = gpsHelper.sumValues(trackDb.getPointDistances(trackId));
                        metersFragment.updateTrackDetail(lastDistance, avgSpeed[0], avgSpeed[1]);

                    }

                }
                else {
                    Log.d("meterfragment","not true check");
                }

                // The first point becomes the route start. Its coordinates fill every start and
                // previous field, it gets the "Starting Point" marker, and the camera zooms to 16.
                // Every later point instead gets a speed marker from the previous point to this
                // one, using the parsed speedText.
                if(startPending)
                {
                    routeStartLatitude=currentLatitude;
                    routeStartLongitude=currentLongitude;
                    prevLatitude = currentLatitude;
                    prevLongitude = currentLongitude;
                    startLongitude=currentLongitude;
                    startLatitude=currentLatitude;

                    startPending = false;
                    lastLatLng=gpsPoint;

                    map.addMarker(new MarkerOptions()
                            .position(gpsPoint)
                            .icon(BitmapDescriptorFactory.fromBitmap(MapHelper.toBitmap(getResources().getDrawable(R.drawable.ic_white_dot_outline))))
                            .title("Starting Point"));

                    if(map!=null)
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(gpsPoint, 16), 1000, null);
                }
                else
                    gpsHelper.showSpeedMarker(prevLatitude, prevLongitude, currentLatitude,
                            currentLongitude, gpsPoint, Float.parseFloat(speedText));

            }
        };



        trackCounter = (TextView) findViewById(R.id.trackcounter);



        FrameLayout tl=(FrameLayout) findViewById(R.id.frame_touch);
        // Records the time of every touch for idleWatcher. Returning false lets the map underneath
        // still receive the gesture.
        tl.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                lastTouchTime = System.currentTimeMillis();
                return false;
            }
        });



    }

    String timeText;

    /**
     * Static, so it survives across instances. onPause stores it as JSON under "data" in the
     * default preferences, and onResume restores it from there when it is not active.
     */
    private static SpeedMonitor speedMeterState;

    /**
     * Stops both threads and puts back the earlier exception handler, but only if this activity is
     * still the installed one, so a handler set later is not replaced. It suspends the track
     * unless it was stopped, resets the "mqtt" preferences the same way uncaughtException does,
     * and ends GPS updates.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        idleWatcher.interrupt();
        clockThread.interrupt();
        if (Thread.getDefaultUncaughtExceptionHandler() == this) Thread.setDefaultUncaughtExceptionHandler(previousHandler);

        suspendTracking();
        SharedPreferences settings2 = getSharedPreferences("mqtt", MODE_PRIVATE);
        SharedPreferences.Editor editorr = settings2.edit();
        // Clears "isJoined", blanks a username equal to "UnKnown", and blanks "joinedas" when it
        // contains "paho".
        editorr.putBoolean("isJoined", false);

        if (settings2.getString("username", "").equals("UnKnown")) {

            editorr.putString("username", "");
        }
        if (settings2.getString("joinedas", "").contains("paho"))
            editorr.putString("joinedas", "");

        editorr.commit();
        locationManager.removeUpdates(this);

        Log.d("Activty", "OnDestroy called");
    }

    @Override
    public void onGpsStatusChanged(int event) {
        switch (event) {
            case GpsStatus.GPS_EVENT_STOPPED:
                // The dialog appears only when GPS stopped because the provider is disabled, not
                // when it stopped for some other reason.
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                    showGpsDisabledDialog();
                }
                break;

            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:

                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    break;
                }
                GpsStatus status = locationManager.getGpsStatus(null);
                Iterable<GpsSatellite> sats = status.getSatellites();

                for (GpsSatellite satellite : sats) {
                    satellite.usedInFix();
                }

                break;
        }
    }

    /**
     * Direct GPS updates feed the altimeter, the speedometer, the compass fallback and the camera.
     * Route points come only through dataReceiver.
     */
    @Override
    public void onLocationChanged(Location location) {

        // An average of 0 is taken as "no altitude yet": the average is seeded from this update
        // and both reference times are set. A real average of exactly 0 would seed it again.
        if(averageAltitude==0)
        {
            altitudeCheckTime=System.currentTimeMillis();
            averageAltitude=location.getAltitude();
            altitudeBaselineTime=System.currentTimeMillis();

        }
        updateAverageAltitude(location);


        // Altitudes enter the history only once more than a minute has passed since the baseline,
        // one entry per update after that.
        if(System.currentTimeMillis()-altitudeBaselineTime>60*1000)
        {
            altitudeHistory.add(location.getAltitude());
            updateAltitudeStats();
        }

        location.getTime();

        if (latitude==-1&&longitude==-1) {

            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }



        latitude = location.getLatitude();
        longitude = location.getLongitude();
        // Runs once after a resumed track is redrawn. It measures distance and bearing from the
        // last stored point to this location, draws a speed marker between them, stores this
        // location as a "continuing Track" point, and records a waiting time keyed to the new
        // point id.
        if(resumePending)
        {
            resumePending=false;
            double temp2=gpsHelper.distanceKm(resumeLatLng,new LatLng(location.getLatitude(), location.getLongitude()));
            gpsHelper.showSpeedMarker(resumeLatLng.latitude, resumeLatLng.longitude, location.getLatitude(),
                    location.getLongitude(), new LatLng(location.getLatitude(), location.getLongitude()), location.getSpeed());
            double angle=MapHelper.bearingBetween(resumeLatLng.latitude, resumeLatLng.longitude, location.getLatitude(), location.getLongitude());


            long pointid=trackDb.insertPoint(activeTrackId,""+location.getLatitude(), location.getLongitude()+"", ""+location.getSpeed(), ""+location.getAltitude(),  "" + location.getTime(), "" +angle, "" + temp2, "continuing Track");
            trackDb.insertWaitingTime(activeTrackId, resumeTime, pointid);

        }

        String altiText;
        // The first update shows the altitude and a difference of "0" and schedules the next
        // comparison one minute later. The whole-feet text is drawn at double size and the last
        // three characters, " ft", at normal size, so in "1234 ft" the digits are enlarged.
        if(!altitudeInitialized)
        {
        altiText=(int)gpsHelper.toFeet(location.getAltitude())+"";
        altiText+=" ft";
        SpannableString ss1=  new SpannableString(altiText);
        ss1.setSpan(new RelativeSizeSpan(2f), 0,altiText.length()-3, 0);
        ss1.setSpan(new RelativeSizeSpan(1f), altiText.length()-3,altiText.length(), 0);
        infoLabel.setText(ss1);
        altitudeInitialized=true;
        lastAltitude=(int)gpsHelper.toFeet(location.getAltitude());
        altitudeDiffText.setText("0");
        nextAltitudeTime=System.currentTimeMillis()+1*60*1000;

        }
        else if (System.currentTimeMillis()>=nextAltitudeTime) {

            altiText=(int)gpsHelper.toFeet(location.getAltitude())+"";
            altiText+=" ft";
            SpannableString ss1=  new SpannableString(altiText);
            ss1.setSpan(new RelativeSizeSpan(2f), 0,altiText.length()-3, 0);
            ss1.setSpan(new RelativeSizeSpan(1f), altiText.length()-3,altiText.length(), 0);
            infoLabel.setText(ss1);
            nextAltitudeTime=System.currentTimeMillis()+1*60*1000;
            altitudeDelta=0;
            // The change in whole feet since the last minute's reading: a rise of 23 ft shows 23,
            // a drop of 23 ft gives -23 and shows 23 with the down arrow.
            altitudeDelta=((int)gpsHelper.toFeet(location.getAltitude())-lastAltitude);
            lastAltitude=(int)gpsHelper.toFeet(location.getAltitude());
            // A difference of 0 takes the second branch, so it shows 0 with the down arrow lit.
            if(String.valueOf(altitudeDelta).length()>0) {
                if (altitudeDelta>0) {

                    altitudeDiffText.setText(String.valueOf(altitudeDelta));
                    altimeterUpIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_altimeter_up));
                    altimeterDownIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_altimeter_down_dsbld));

                }
                else
                {
                    altitudeDiffText.setText(String.valueOf(-altitudeDelta));
                    altimeterUpIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_altimeter_up_dsbld));
                    altimeterDownIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_altimeter_down));
                }
            }

        }
        // The label is rewritten on every update anyway. The once-a-minute block above only
        // controls the difference and the arrows.
        altitudes.add((int)gpsHelper.toFeet(location.getAltitude()));
        altiText=(int)gpsHelper.toFeet(location.getAltitude())+"";
        altiText+=" ft";
        SpannableString ss1=  new SpannableString(altiText);
        ss1.setSpan(new RelativeSizeSpan(2f), 0,altiText.length()-3, 0);
        ss1.setSpan(new RelativeSizeSpan(1f), altiText.length()-3,altiText.length(), 0);
        infoLabel.setText(ss1);
        infoLabel.setVisibility(View.VISIBLE);

        // m/s times 3.6 gives km/h rounded to a whole number, and mi/h and knots are scaled from
        // that. For 10 m/s the results are "36" km/h, "22" mi/h (22.37) and "19" knots (19.44).
        // Any other unit keeps the km/h figure. Without a speed, the needle does not move.
        if (location.hasSpeed()) {
            speedText = String.format(Locale.ENGLISH, "%.0f", location.getSpeed() * 3.6);

            if ("mi/h".equals(speedUnit)) {
                speedText = String.format(Locale.ENGLISH, "%.0f", location.getSpeed() * 3.6 * 0.62137119);
            } else if ("knots".equals(speedUnit)) {
                speedText = String.format(Locale.ENGLISH, "%.0f", location.getSpeed() * 3.6 * 0.539957);
            }


            SpannableString ss=  new SpannableString(speedText);
            ss.setSpan(new RelativeSizeSpan(0.25f), ss.length()-0,ss.length(), 0);

            speedometer.speedTo(Float.parseFloat(ss.toString()));
            speeds.add(Float.parseFloat(ss.toString()));

        } else {

            speedText="0";

        }


        // Recenters only when the position is outside the visible area, and keeps the current
        // zoom. The pending flag is cleared even when the position is already visible.
        if (recenterPending && map != null) {
            recenterPending = false;
            if (!map.getProjection().getVisibleRegion().latLngBounds.contains(new LatLng(location.getLatitude(), location.getLongitude()))) {

                if (map != null)
                    map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), map.getCameraPosition().zoom), 1500, null);


            }
        }

        // Without a compass sensor the heading comes from GPS: the fix bearing first, then the
        // bearing from the previous fix to this one, in 0..360.
        if(!hasCompass)
        {
            Log.d("bearing ",""+location.getBearing());
            // With no earlier location the reading's own bearing is used. After that, the bearing
            // from the previous location, shifted by 360 and wrapped, so -90 becomes 270.
            if(lastLocation==null)
            updateCompass(location.getBearing());
            else
                updateCompass((lastLocation.bearingTo(location) + 360) % 360);

        }

        lastLocation=location;

        location.getAltitude();

        if (firstFix && map != null) {
            firstFix=false;
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15));
        }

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

    /**
     * Posts a MapTypeItem with "stop" on EventBus and stores the speed monitor state. It then
     * unregisters the three receivers and the GPS status listener and stops the compass. GPS
     * location updates keep running until onDestroy.
     */
    @Override
    protected void onPause() {

        super.onPause();


           MapTypeItem event = new MapTypeItem("stop");
           EventBus.getDefault().post(event);


        activityPaused = true;

        SharedPreferences.Editor editor = defaultPrefs.edit();
        editor.putString("data", new Gson().toJson(speedMeterState));
        editor.commit();

        // Receivers are registered again in onResume before the next pause, as unregistering one
        // that is not registered throws.
        unregisterReceiver(controllerReceiver);
        unregisterReceiver(dataReceiver);

        unregisterReceiver(angleReceiver);
        locationManager.removeGpsStatusListener(this);

        if(hasCompass)
        compassSensor.stopListening();


    }

    /**
     * Shows the loading dialog, restores or recreates the speed monitor, registers the receivers,
     * checks that GPS is enabled, and restarts status and compass listening. After a pause it runs
     * onMapReady again to re-check the track status. One second later it asks pauseController to
     * draw its segments on the UI thread.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void onResume() {
        super.onResume();


        loadingDialog.show();

        // Gson returns null for the empty default string, and the null check below then creates a
        // new monitor with the current listener.
        if (!speedMeterState.isActive())
            speedMeterState = new Gson().fromJson(defaultPrefs.getString("data", ""),  SpeedMonitor.class);

        if (speedMeterState == null)
            speedMeterState = new SpeedMonitor(speedListener);
        else
            speedMeterState.setListener(speedListener);

        // The receivers are registered as not exported. Broadcasts sent while the activity is
        // paused are not received.
        registerReceiver(dataReceiver, new IntentFilter("location_update_new"), Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(controllerReceiver, new IntentFilter("location_controller_event"), Context.RECEIVER_NOT_EXPORTED);
        registerReceiver(angleReceiver, new IntentFilter("location_angle_update"), Context.RECEIVER_NOT_EXPORTED);

        FirebaseAnalytics.getInstance(MapsActivityForMaps.this);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            showGpsDisabledDialog();
        }
        locationManager.addGpsStatusListener(this);
        // onPause stops the compass, so it starts again here as well as in onStart.
        if(hasCompass)
            compassSensor.startListening();

        Log.d("Activty", "OnResume called");
        if(activityPaused)
            onMapReady(map);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        pauseController.drawSegments();


                    }
                });
            }
        }, 1000);

    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.d("Activty", "OnStart called");

        if(hasCompass)
            compassSensor.startListening();

    }


    @Override
    protected void onStop() {
        super.onStop();


        Log.d("Activty", "OnStop called");
        if(hasCompass)
            compassSensor.stopListening();

    }



    /**
     * Does nothing once "closed" is set in "Route_Draw". Otherwise it fills a RouteData from the
     * stored strings, with "0" defaults for coordinates, and hands it to RouteLoader with the
     * stored URL. A non-numeric coordinate makes parseDouble throw, and both callers catch it.
     */
    public void drawSavedRoute()
    {


        SharedPreferences settings = getSharedPreferences("Route_Draw", MODE_PRIVATE);
        boolean isClosed=settings.getBoolean("closed", false);

        if(isClosed)
            return;

        RouteData r=new RouteData();
        Double endLat  = Double.parseDouble(settings.getString("route_dest_lat", "0"));
        Double endLong = Double.parseDouble(settings.getString("route_dest_long", "0"));
        Double startLat  = Double.parseDouble(settings.getString("route_origin_lat", "0"));
        Double startLong = Double.parseDouble(settings.getString("route_origin_long", "0"));
        r.setDistance(settings.getString("route_mode", "mode=driving"));
        r.setEndPoint(new LatLng(endLat,endLong));
        r.setStartPoint(new LatLng(startLat, startLong));
        r.setDuration(settings.getString("route_temp",""));
        r.setStartName(settings.getString("route_from", ""));
        r.setEndName(settings.getString("route_to",""));

        new RouteLoader(this,this,map,r).fetchRoute(settings.getString("route_url",""));

    }

    /**
     * Runs on the thread that threw. It resets the "mqtt" preferences. With a saved track, it
     * suspends the track unless its status is already "off" and stores the error message in the
     * database. Finally it hands the error to the earlier handler, so that handler's behaviour
     * still follows.
     */
    @Override
    public void uncaughtException(Thread t, Throwable e) {
        Log.e("Exception uncaught", "uncaughtException: " + e.toString());
        SharedPreferences mySettings = getSharedPreferences("mytrack", Context.MODE_PRIVATE);
        trackId = (int) mySettings.getLong("id", -1);

        SharedPreferences settings2 = getSharedPreferences("mqtt", MODE_PRIVATE);
        SharedPreferences.Editor editordata = settings2.edit();
        editordata.putBoolean("isJoined", false);

        if (settings2.getString("username", "").equals("UnKnown")) {

            editordata.putString("username", "");
        }
        if (settings2.getString("joinedas", "").contains("paho"))
            editordata.putString("joinedas", "");

        editordata.commit();

        if(trackId!=-1) {
            String ts = trackDb.getTrackStatus(trackId);

            if (!ts.equals("off"))
                suspendTracking();

            trackDb.insertError("" + trackId, "Error in Tracking Activity\n" + e.getMessage());
        }
        if (previousHandler != null) previousHandler.uncaughtException(t, e);
    }
}
