/*
 * Shows one recorded trip on a Google Map and lets the user step through its points, view graphs
 * and share the trip as JSON. Once the map is ready, the points come from one of two sources. The
 * first is the TrackDao database, with the points thinned by filterPoints. The second is a JSON
 * file in the layout that exportTrackFile writes. Both paths add one marker per point to markers,
 * extend a shared polyline, and sum distance and waiting time, then hand everything to drawGraph,
 * which builds routeLatLngs and the GraphFragment. The step buttons, onMarkerClick and
 * showPointInfo rely on markers, routeLatLngs and trackPoints sharing one index per point.
 */
package com.mivilin.cameraroutefinder.mapnavigation.History;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;


import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.mivilin.cameraroutefinder.mapnavigation.MarkerItem;
import com.mivilin.cameraroutefinder.mapnavigation.NewGpsServicePackge.GpsFix;
import com.mivilin.cameraroutefinder.mapnavigation.NewGpsServicePackge.MapHelper;
import com.mivilin.cameraroutefinder.mapnavigation.NewGpsServicePackge.TimeRecord;
import com.mivilin.cameraroutefinder.mapnavigation.R;
import com.mivilin.cameraroutefinder.mapnavigation.database.TrackDao;
import com.mivilin.cameraroutefinder.mapnavigation.graph.GraphFragment;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.firebase.analytics.FirebaseAnalytics;

import dialogs.styled.base.InfoDialog;
import dialogs.styled.base.StyledDialog;
import dmax.dialog.SpotsDialog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own map-ready and marker-click callback. onCreate registers it with getMapAsync, so
 * every drawing step waits for onMapReady.
 */
public class Maps_show_path extends LocalizationActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener {
    public GoogleMap map;
    public ImageView zoomInButton;
    public ImageView zoomOutButton;
    public Button firstButton;
    public Button backwardButton;
    public Button prevButton;
    public Button nextButton;
    public Button forwardButton;
    public Button lastButton;
    ImageButton myLocationButton;
    public Button selectTrackButton;
    public ImageView shareButton;
    /**
     * Position of the point that the step buttons and the point panel currently show. It is one
     * index into trackPoints, markers and routeLatLngs alike.
     */
    int currentIndex = 0;
    /**
     * Created in onMapReady with width 6 and shared by both drawing loops, which append each point
     * in order. It must exist before drawTrack or loadTrackFromFile runs.
     */
    public PolylineOptions polylineOptions;
    public MarkerOptions positionMarkerOptions;
    /**
     * Rotation for the next flat speed marker, recomputed from each point before its marker is
     * added.
     */
    float bearing;
    public TextView markerReasonText;
    /**
     * Read from the "ShowLatLong" preference in onCreate.
     */
    public Boolean showLatLong = false;
    public SharedPreferences settings;
    public String latLongUnit = "lat_long";
    public String distanceUnit;
    /**
     * Chooses the divisor in the static getSpeedIcon. It starts as "low_speed", where a speed of
     * 240 maps to 100 percent.
     */
    public String speedMode = "low_speed";
    /**
     * Per-point lists filled by drawGraph and passed to GraphFragment. Each list gains one entry
     * per point, in drawing order.
     */
    public List<Float> speeds = new ArrayList<>();
    public List<String> timeLabels = new ArrayList<>();
    public List<Float> heights= new ArrayList<>();
    public List<Double> latitudes = new ArrayList<>();
    public List<Double> longitudes = new ArrayList<>();
    /**
     * These stay null until drawGraph reads the first point, which seeds all three. Later points
     * only raise or lower them.
     */
    public Float maxSpeed = null;
    public Float maxHeight = null;
    public Float minHeight = null;
    /**
     * Copied from the drawing methods' totals inside drawGraph. drawTrack and loadTrackFromFile
     * use locals of the same names, so these fields change only there.
     */
    double totalDistance;
    double averageSpeed;
    /**
     * Built by drawGraph in point order. The step buttons read it, so it is null until a track has
     * gone through drawGraph.
     */
    public ArrayList<LatLng> routeLatLngs;
    /**
     * Number of points drawn, which bounds the step buttons: valid indices run from 0 to
     * pointCount - 1.
     */
    public int pointCount;
    /**
     * Formatted first and last point times. Both drawing paths set them before calling drawGraph,
     * which hands them to the graph fragment.
     */
    String startTimeText, endTimeText;
    /**
     * Holds one marker per track point, added in point order by the drawing loops. Index i here
     * therefore matches trackPoints and routeLatLngs. Place markers are kept out of this list.
     */
    public List<Marker> markers = new ArrayList<>();
    public FrameLayout graphDetailLayout;
    /**
     * Built in onCreate. exportAndShareTrack shows it before the background export and dismisses
     * it when the export ends.
     */
    public AlertDialog progressDialog;
    TrackDao dbHelper;
    /**
     * From the "isFromDb" extra. True draws from the database by id; false reads the file named by
     * the "filechooser_filename" extra.
     */
    boolean fromDb = true;
    /**
     * From the "id" extra, where -1 means none; exportAndShareTrack then refuses to export.
     */
    long trackId = -1;
    FirebaseAnalytics analytics;
    /**
     * From the "isExport" extra. When true, onCreate skips the guide dialog and hides the graph,
     * the buttons and the point panel.
     */
    Boolean isExport = false;
    AdView adView;
    /**
     * Root under which exportTrackFile creates its gpsTrackingFiles folder.
     */
    File storageDir = Environment.getExternalStorageDirectory();
    /**
     * Set by exportTrackFile to the file it writes, and returned from it.
     */
    File exportedFile = null;
    /**
     * Configured in onCreate as an English-locale format with at most two fraction digits, so
     * 1.23456 prints "1.23" and 1234.5 prints "1,234.5".
     */
    NumberFormat distanceFormat;
    /**
     * Counts the points drawn in the current pass and is reset to 0 before each drawing loop.
     */
    int processedCount = 0;
    /**
     * Points of the track on screen. showPointInfo reads them by index, so this list must hold the
     * same points, in the same order, as markers.
     */
    List<GpsFix> trackPoints = new ArrayList<>();
    /**
     * A running distance sum and its value after each point, both filled by drawGraph. The
     * per-point history becomes the graph's distance series.
     */
    List<Float> cumulativeDistances=new ArrayList<>();
    float cumulativeDistance = 0;
    /**
     * Fits the camera to the box spanned by two points, with 100 px padding, animated over 2
     * seconds. newLatLngBounds throws when the map has not been laid out yet, so the catch falls
     * back to centring on point1 at zoom 15 over 1.5 seconds.
     */
    private void zoomToBounds(LatLng point1, LatLng point2) {
        try {
            LatLngBounds.Builder boundBuilder = new LatLngBounds.Builder();
            boundBuilder.include(point1);
            boundBuilder.include(point2);
            LatLngBounds bounds = boundBuilder.build();

            // create the camera with bounds and padding to set into map
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 100), 2000, null);
        } catch (Exception e) {
            e.printStackTrace();
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(point1, 15.0f), 1500, null);
        }
    }
    /**
     * Loads a track's points from the database, filters them, draws markers and the route, then
     * computes totals and hands everything to drawGraph. It uses map and polylineOptions, so it
     * must run only after onMapReady has set both.
     */
    private void drawTrack(int trackId) {

        // Empties the list left by any earlier draw before the reference is replaced with the
        // fresh query result.
        if(trackPoints.size()>0)trackPoints.clear();
        trackPoints = dbHelper.getTrackPoints(trackId);
        // Drops slow interior points (see filterPoints). pointCount and every index-based list
        // below count only the kept points.
        trackPoints = filterPoints(trackPoints);
        if (trackPoints.size() < 2) {
            Toast.makeText(this, "No Enough Data to show", Toast.LENGTH_LONG).show();
            finish();
        }
        pointCount = trackPoints.size();
        processedCount = 0;
        double totalWaitingTime =0 ;
        double totalDistance = 0;
        for (int i = 0; i < trackPoints.size(); i++) {
            LatLng position = new LatLng(trackPoints.get(i).getLatitude(), trackPoints.get(i).getLongitude());
            // The stored accuracy value is used as an angle and turned half around before it
            // rotates the marker: 90 becomes 270, and 270 becomes 90.
            bearing = (trackPoints.get(i).getAccuracy()+180) % 360;
            // Queries this track's waiting records for one whose end time equals this point's time
            // exactly. Without a match, the period comes back as "0".
            String[] waitingInfo = getWaitingInfo(trackPoints.get(i).getTime(), trackId);
            String waitingPeriod = waitingInfo[0];
            // Example: a wait recorded from 1,000 to 126,000 ms parses here as 125000.
            long waitingTime = Long.parseLong(waitingPeriod);
            if (waitingTime < 0)
                waitingTime = -waitingTime;
            // The minute/second form splits the milliseconds. For 125000 ms that is 2 minutes, and
            // 125 - 120 = 5 seconds, giving "2 min 5 sec".
            if (waitingTime > 60)
                waitingPeriod = String.format("%d min %d sec",
                        TimeUnit.MILLISECONDS.toMinutes(waitingTime),
                        TimeUnit.MILLISECONDS.toSeconds(waitingTime) -
                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(waitingTime))
                );
            else
                waitingPeriod = (waitingTime / 1000) + " s";


            // The first point gets a marker with hue 120 (green). Its address is set to "Start
            // Point", which showPointInfo later prints as the reason line.
            if (i == 0) {
                Marker m=map.addMarker(new MarkerOptions().position(position)
                        .icon(BitmapDescriptorFactory.defaultMarker(120))
                        .snippet(formatDate(trackPoints.get(i).getTime()))
                        .title("Start Point"));
                trackPoints.get(i).setAddress("Start Point");
                markers.add(m);
            }


            else if (i == trackPoints.size() - 1) {
                Marker m=map.addMarker(new MarkerOptions().position(position)
                        .icon(BitmapDescriptorFactory.defaultMarker(0))
                        .snippet(formatDate(trackPoints.get(i).getTime()))
                        .title("End Point"));
                trackPoints.get(i).setAddress("End Point");
                markers.add(m);
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(trackPoints.get(trackPoints.size() - 1).getLatitude(), trackPoints.get(trackPoints.size() - 1).getLongitude()), 16), 2000, null);
                LatLng startPoint = new LatLng(trackPoints.get(0).getLatitude(), trackPoints.get(0).getLongitude());
                LatLng endPoint = new LatLng(trackPoints.get(trackPoints.size() - 1).getLatitude(), trackPoints.get(trackPoints.size() - 1).getLongitude());

            } else if (waitingTime == 0) {

                Marker m=map.addMarker(new MarkerOptions().position(position)
						.flat(true)
                .rotation(bearing)
						.icon(getSpeedIcon(trackPoints.get(i).getSpeed()))
                .snippet(formatDate(trackPoints.get(i).getTime()))
                .title("Speed " + trackPoints.get(i).getSpeed()));
                markers.add(m);
            } else{
				Marker m=map.addMarker(new MarkerOptions().position(position)
						.flat(true)
						.rotation(bearing)
						.snippet(formatDate(trackPoints.get(i).getTime()))
						.title("Speed " + trackPoints.get(i).getSpeed())
						.icon(getSpeedIcon(trackPoints.get(i).getSpeed())));
				markers.add(m);
                totalWaitingTime += waitingTime;
            }
            // Every branch above adds exactly one marker, which keeps markers index-aligned with
            // trackPoints. The camera is then recentred on this point without animation.
            map.moveCamera(CameraUpdateFactory.newLatLng(position));

            processedCount = processedCount + 1;
            Log.i("databaseValues", position.toString());
            // The shared options gain this point and a new polyline is added on each pass, so
            // after point i the map holds a line through points 0 to i.
            polylineOptions.add(position);
            map.addPolyline(polylineOptions);
            // Sums the per-point distance values; the total feeds the average speed and the graph.
            totalDistance += trackPoints.get(i).getDistance();

        }
        // Runs for two or more points. Index 0 is shown in the point panel first, matching
        // currentIndex's starting value.
        if(trackPoints.size()>1){
            showPointInfo(0);
            try {
                // The start and end labels use a 12-hour clock with AM/PM. A formatting failure
                // only leaves them null for the graph.
                SimpleDateFormat timeFormat = new SimpleDateFormat("dd-MM-yy hh:mm:ss a");
                startTimeText = timeFormat.format(new Date(trackPoints.get(0).getTime()));
                endTimeText = timeFormat.format(new Date(trackPoints.get(trackPoints.size() - 1).getTime()));
            }
            catch (Exception e){
                e.printStackTrace();
            }

            // Travel time is the first-to-last span minus all waits. Example: a 3,600,000 ms span
            // with 600,000 ms of waits leaves 3,000,000 ms, about 0.833 hours. With a distance of
            // 10, the average is 12 distance units per hour.
            double timeInMillis = (trackPoints.get(trackPoints.size() - 1).getTime() - trackPoints.get(0).getTime() - totalWaitingTime);
            double timeInHour = (timeInMillis / (1000 * 60 * 60)); // elapsed time (only trvelling time is considered excluding waiting time)
            double averageSpeed = totalDistance / timeInHour;
            String info = "avgspeed " + averageSpeed + "\ndistance " + totalDistance + "\nwaiting " + totalWaitingTime + "\ntotal time" + (trackPoints.get(trackPoints.size() - 1).getTime() - trackPoints.get(0).getTime()) + "\nTime in hour " + timeInHour;
            Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
            Log.d("graph map", info);

            // Runs after the start and end texts are set, because the graph fragment receives
            // them. It also builds routeLatLngs for the step buttons.
            drawGraph(trackPoints, totalDistance, averageSpeed);
            LatLng startPoint = new LatLng(trackPoints.get(0).getLatitude(), trackPoints.get(0).getLongitude());
            LatLng endPoint = new LatLng(trackPoints.get(trackPoints.size() - 1).getLatitude(), trackPoints.get(trackPoints.size() - 1).getLongitude());
                // This final camera move frames the first and last points, after all the per-point
                // moves above.
                zoomToBounds(startPoint, endPoint);
        }


    }


    /**
     * Writes a track's unfiltered database points and its waiting records into one JSON file and
     * returns it. It is called from doInBackground, so its toasts go through runOnUiThread. The
     * root object holds "trackArray" and "waitingArray". loadTrackFromFile reads these keys back,
     * so renaming one here breaks loading.
     */
    private File exportTrackFile(int trackId) throws JSONException{
        List<GpsFix> trackPoints=dbHelper.getTrackPoints(trackId);
        JSONObject root=new JSONObject();
        JSONArray pointArray=new JSONArray();
        for (int i = 0; i < trackPoints.size(); i++) {
            JSONObject point=new JSONObject();
            point.put("name","point "+i);
            // loadTrackFromFile reads back only Latitude, Longitude, AngleWRTplane, Speed, Reason,
            // DistanceAc, timeAc and Elevation. "pointid", "Distance", "time" and "name" are
            // written for readers of the file only.
            point.put("pointid",trackPoints.get(i).getDuration());
            point.put("Latitude",trackPoints.get(i).getLatitude());
            point.put("Longitude",trackPoints.get(i).getLongitude());
            // Elevation comes from getTotalDistance with "ft" appended. Loading strips that suffix
            // and parses the rest back into totalDistance.
            point.put("Elevation",trackPoints.get(i).getTotalDistance()+"ft");
            point.put("Speed",trackPoints.get(i).getSpeed());
            point.put("DistanceAc",trackPoints.get(i).getDistance());
            // A human-readable copy of "DistanceAc"; with distanceFormat, 3.14159 becomes "3.14
            // km".
            point.put("Distance",distanceFormat.format(trackPoints.get(i).getDistance())+" km");
            point.put("AngleWRTplane",trackPoints.get(i).getAccuracy());
            point.put("Reason",trackPoints.get(i).getAddress());
            point.put("time",new SimpleDateFormat("dd MMMM yyyy hh:mm:ss a", Locale.ENGLISH).format(new Date(trackPoints.get(i).getTime())));
            point.put("timeAc",trackPoints.get(i).getTime());
            pointArray.put(point);
        }
        root.put("trackArray", pointArray);
        JSONArray waitingArray = new JSONArray();
        List<TimeRecord> waitingTimes = dbHelper.getWaitingTimes(trackId);
        for (int i = 0; i < waitingTimes.size(); i++) {
            JSONObject waiting = new JSONObject();
            // The keys pair with the getters as follows: the starting id holds lastTime, the
            // starting time holds startTime, the ending id holds elapsedTime, and the ending time
            // holds endTime. loadTrackFromFile sets the same fields from the same keys.
            waiting.put("startingPointId", waitingTimes.get(i).getLastTime());
            waiting.put("startingPointTime", waitingTimes.get(i).getStartTime());
            waiting.put("endingPointId", waitingTimes.get(i).getElapsedTime());
            waiting.put("endingPointTime", waitingTimes.get(i).getEndTime());
            waitingArray.put(waiting);
        }
        root.put("waitingArray",waitingArray);
        // A file is written only when the track has at least one point.
        if(pointArray.length()>0){
            File dir=new File(storageDir,"/gpsTrackingFiles");
            if(!dir.exists())dir.mkdirs();
            SimpleDateFormat dateFormat=new SimpleDateFormat("ddMMMyy_hhmm");
            // The track name is parsed as a long, so it must be numeric text.
            Date fileName=new Date(Long.parseLong(dbHelper.getTrackName(trackId)));
            // The file number is the track name, so each track has a file of its own.
            String filename = "TA_Trip" + Long.parseLong(dbHelper.getTrackName(trackId));
            try {
                // Appends "_V" plus the app's version name. If the package lookup fails, the name
                // has no version suffix.
                filename+="_V"+getPackageManager().getPackageInfo(getPackageName(),0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // The full path is storageDir/gpsTrackingFiles/TA_Trip<name>_V<version>.json.
            // FileWriter replaces any existing file of that name.
            exportedFile = new File(dir, "/"+filename+".json");
            // The writer is closed by try-with-resources even when the write throws.
            try (BufferedWriter writer = new BufferedWriter(new FileWriter(exportedFile))) {
                writer.write(root.toString());
            }
            catch (IOException e){
                e.printStackTrace();
                // Nothing is shared when the file was not written.
                exportedFile = null;
                final String message = e.getMessage();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Maps_show_path.this, "Exception: "+message, Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }
        else{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Maps_show_path.this, "No Track points found", Toast.LENGTH_SHORT).show();
                }
            });
        }

        // Null when the write failed.
        return exportedFile;
    }

    /**
     * Returns three strings: the wait length in milliseconds, the end time, and the start time,
     * both as hh:mm:ss. A record counts only when its end time equals trackedTime exactly. If
     * several match, the last one wins; with none, the result is {"0", "", ""}. The records are
     * fetched with the id passed in, which drawTrack gives as the track id, and each call queries
     * the database again.
     */
    private String[] getWaitingInfo(long trackedTime, long trackPointId) {
        List<TimeRecord> timeRecord = dbHelper.getWaitingTimes(trackPointId);
        long waitingPeriod = 0;
        String time = "", wt = "";
        for (int i = 0; i < timeRecord.size(); i++) {
            if (trackedTime == timeRecord.get(i).getEndTime()) {
                // Example: a start of 1,000 and an end of 61,000 give 60000.
                waitingPeriod = timeRecord.get(i).getEndTime() - timeRecord.get(i).getStartTime();
                SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss", Locale.ENGLISH);
                Date dt1 = new Date(timeRecord.get(i).getEndTime());
                time = timeFormat.format(dt1);
                dt1 = new Date(timeRecord.get(i).getStartTime());
                wt = timeFormat.format(dt1);
            }
        }
        return new String[]{waitingPeriod + "", time, wt};
    }

    /**
     * Same matching as the database overload, but over records already in memory.
     * loadTrackFromFile passes the records parsed from the file, so no query runs per point.
     */
    private String[] getWaitingInfo(long trackedTime, List<TimeRecord> timeRecords) {
        long waitingPeriod = 0;
        String time = "", wt = "";
        for (int i = 0; i < timeRecords.size(); i++) {
            if (trackedTime == timeRecords.get(i).getEndTime()) {
                waitingPeriod = timeRecords.get(i).getEndTime() - timeRecords.get(i).getStartTime();
                SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss", Locale.ENGLISH);
                Date dt1 = new Date(timeRecords.get(i).getEndTime());
                time = timeFormat.format(dt1);
                dt1 = new Date(timeRecords.get(i).getStartTime());
                wt = timeFormat.format(dt1);
            }
        }
        return new String[]{waitingPeriod + "", time, wt};
    }


    /**
     * Adds one map marker per saved place from the database, each with its own icon. These markers
     * are not put into markers, so the step buttons skip them and onMarkerClick finds no index for
     * them.
     */
    private void addPlaceMarkers() {
        List<MarkerItem> markerItems = dbHelper.getPlaceMarkers();

        //adding points of markers on map
        for (int i = 0; i < markerItems.size(); i++) {
            MarkerOptions markerOptions=new MarkerOptions();
            Log.d("Places=>", "Address " + markerItems.get(i).getAddress());
            Log.d("Places=>", "Catagory " + markerItems.get(i).getTitle());
            Log.d("Places=>", "Location " + markerItems.get(i).getPhone());
            Log.d("Places=>", "Name " + markerItems.get(i).getSnippet());
            Log.d("Places=>", "ID " + markerItems.get(i).getIndex());
            Log.d("Places=>", "--------------------------------------");

            // The item's snippet becomes the marker title, and its address becomes the marker
            // snippet.
            markerOptions.title(markerItems.get(i).getSnippet())
                    .snippet(markerItems.get(i).getAddress());
            String position = markerItems.get(i).getPhone();
            // The position string is expected to look like "(lat,lng)". A string without
            // parentheses throws.
            String converted = position.substring(position.indexOf("(") + 1, position.indexOf(")"));

            // Example: "(12.5,77.25)" leaves "12.5,77.25", which splits into 12.5 and 77.25. Text
            // such as "lat/lng: (12.5,77.25)" parses the same way, because only the part inside
            // the first parentheses is kept.
            String arrayDatas[] = converted.split(",");

            markerOptions.position(new LatLng(Double
                    .parseDouble(arrayDatas[0]), Double
                    .parseDouble(arrayDatas[1])));

            Bitmap icon = markerItems.get(i).getIcon();
            // A custom icon is combined with the marker_mask drawable through MapHelper.applyMask,
            // then scaled by screen density. A density of 4 or more gives 120 px, 3 gives 72, 2
            // gives 60, 1.5 gives 30, 1 gives 18, and anything lower gives 50. A density of 2.75
            // falls in the 2.0 branch, so the icon is 60 by 60.
            if (icon != null) {

                double density = getResources().getDisplayMetrics().density;
                if (density >= 4.0) {
                    Bitmap marker = BitmapFactory
                            .decodeResource(this.getResources(), getResources().getIdentifier("marker_mask", "drawable", getPackageName()));
                    Bitmap bitmap = Bitmap.createScaledBitmap(MapHelper.applyMask(icon, marker), 120, 120, true);
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                } else if (density >= 3.0) {
                    Bitmap marker = BitmapFactory
                            .decodeResource(this.getResources(), getResources().getIdentifier("marker_mask", "drawable", getPackageName()));
                    Bitmap bitmap = Bitmap.createScaledBitmap(MapHelper.applyMask(icon, marker), 72, 72, true);
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                } else if (density >= 2.0) {
                    Bitmap marker = BitmapFactory
                            .decodeResource(this.getResources(), getResources().getIdentifier("marker_mask", "drawable", getPackageName()));
                    Bitmap bitmap = Bitmap.createScaledBitmap(MapHelper.applyMask(icon, marker), 60, 60, true);
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                } else if (density >= 1.5) {
                    Bitmap marker = BitmapFactory
                            .decodeResource(this.getResources(), getResources().getIdentifier("marker_mask", "drawable", getPackageName()));
                    Bitmap bitmap = Bitmap.createScaledBitmap(MapHelper.applyMask(icon, marker), 30, 30, true);
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                } else if (density >= 1.0) {
                    Bitmap marker = BitmapFactory
                            .decodeResource(this.getResources(), getResources().getIdentifier("marker_mask", "drawable", getPackageName()));
                    Bitmap bitmap = Bitmap.createScaledBitmap(MapHelper.applyMask(icon, marker), 18, 18, true);
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                } else {
                    Bitmap marker = BitmapFactory
                            .decodeResource(this.getResources(), getResources().getIdentifier("marker_mask", "drawable", getPackageName()));
                    Bitmap bitmap = Bitmap.createScaledBitmap(MapHelper.applyMask(icon, marker), 50, 50, true);
                    markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));
                }

            } else {

                // Without a custom icon, MapHelper.getPlaceIcon picks a drawable from the item's
                // title, and MapHelper.toBitmap converts it for the marker.
                Drawable drawable = this.getResources().getDrawable(MapHelper.getPlaceIcon(markerItems.get(i).getTitle()));
                Bitmap bitmap = MapHelper.toBitmap(drawable);
                markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap));

            }

            Marker marker = map.addMarker(markerOptions);
        }
    }


    /**
     * Offers the file to other apps through the system chooser, with the MIME type text/json.
     */
    private void shareFile(File file){
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/json");
        // The other app reads the file through this app's FileProvider.
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));
        // Without this read grant, the receiving app could not open the content URI it is given.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(share,  "share file with"));
    }

    /**
     * Entry point for the share button; the export and sharing run in exportAndShareTrack.
     */
    private void onShareClick(){
        exportAndShareTrack();
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        // A place marker is not in markers, so the index comes back as -1 and only its info
        // window shows. Returning false keeps the map's default click behavior, which shows the
        // info window.
        int index = markers.indexOf(marker);
        if (index != -1) showPointInfo(index);
        return false;
    }


    /**
     * Runs once the map fragment has its map, and draws everything. Each drawing method needs both
     * map and polylineOptions, which is why drawing starts here rather than in onCreate.
     */
    @Override
    @SuppressLint("LongLogTag")
    public void onMapReady(GoogleMap googleMap) {
        map = googleMap;


        // Without either location permission, the method returns here. No track, route or place
        // markers are drawn, and polylineOptions stays null.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED

                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                ) {
            return;
        }
        // The shared polyline options must exist before either drawing path below runs.
        polylineOptions=new PolylineOptions();
        polylineOptions.width(6);
        map.getUiSettings().setAllGesturesEnabled(true);

        map.getUiSettings().setIndoorLevelPickerEnabled(true);
        map.getUiSettings().setScrollGesturesEnabled(true);
        map.getUiSettings().setTiltGesturesEnabled(true);
        map.getUiSettings().setRotateGesturesEnabled(true);
        map.getUiSettings().setMapToolbarEnabled(true);
        map.getUiSettings().setIndoorLevelPickerEnabled(true);
        // Marker taps go to onMarkerClick on this activity, which syncs the point panel.
        map.setOnMarkerClickListener(this);
        if (fromDb) {
            // The long "id" extra is narrowed to int for drawTrack; -1 marks a missing id.
            int id = (int) getIntent().getLongExtra("id", -1);
            if (id != -1)
                drawTrack(id);
            else
                Toast.makeText(this, "No Track Data Found", Toast.LENGTH_SHORT).show();
        } else {
            // The file path comes from the "filechooser_filename" extra.
            loadTrackFromFile(getIntent().getStringExtra("filechooser_filename"));
        }
        // Place markers are added after the track, whichever source it came from.
        addPlaceMarkers();

    }

    /**
     * The file must contain the JSON written by exportTrackFile. A parse or missing-key error is
     * shown by the outer catch, which leaves whatever was drawn so far. Unlike the database
     * path, these points are not filtered and negative waiting times are not flipped.
     */
    public void loadTrackFromFile(String filename){
        // Reads the whole file into text, parses the points and waiting records, then draws them
        // the same way drawTrack does.
        try {
            StringBuilder text = new StringBuilder();

            try {
                // Lines are joined without separators, which JSON parsing does not need.
                try (BufferedReader br = new BufferedReader(new FileReader(new File(filename)))) {
                    String line;

                    while ((line = br.readLine()) != null) {
                        text.append(line);
                    }
                }
            } catch (IOException e) {
                // A read failure shows a toast and closes the screen. The text stays empty, so the
                // empty-file toast below also appears.
                e.printStackTrace();
                Toast.makeText(getApplicationContext(),"Error getting Poster",Toast.LENGTH_SHORT).show();
                finish();
            }
            if(!text.toString().equals("")){
                // Clears points from any earlier draw so that trackPoints holds only this file's
                // points.
                if(trackPoints.size()>0)trackPoints.clear();
                JSONObject root = new JSONObject(text.toString());
                JSONArray pointArray=root.getJSONArray("trackArray");
                JSONObject o;
                // pointCount is the number of points in the file. No filtering follows, so every
                // stored point is drawn.
                pointCount=pointArray.length();
                for(int i=0;i<pointCount;i++){
                    o=pointArray.getJSONObject(i);
                    GpsFix trackPoint=new GpsFix();
                    trackPoint.setLatitude(o.getDouble("Latitude"));
                    trackPoint.setLongitude(o.getDouble("Longitude"));
                    trackPoint.setAccuracy((float) o.getDouble("AngleWRTplane"));
                    trackPoint.setSpeed((float) o.getDouble("Speed"));
                    trackPoint.setAddress(o.getString("Reason"));
                    trackPoint.setDistance((float) o.getDouble("DistanceAc"));
                    trackPoint.setTime(o.getLong("timeAc"));
                    // "Elevation" is stored as text such as "123.5ft"; removing "ft" leaves 123.5
                    // for setTotalDistance.
                    trackPoint.setTotalDistance(Double.parseDouble(o.getString("Elevation").replace("ft","")));

                    trackPoints.add(trackPoint);
                }
                // The same variable now walks the waiting records. Each key is read into the field
                // that exportTrackFile wrote it from.
                pointArray=root.getJSONArray("waitingArray");

                List<TimeRecord> timeRecords=new ArrayList<>();
                for(int i=0;i<pointArray.length();i++){
                    TimeRecord record=new TimeRecord();
                    o=pointArray.getJSONObject(i);
                    record.setStartTime(o.getLong("startingPointTime"));
                    record.setLastTime(o.getLong("startingPointId"));
                    record.setEndTime(o.getLong("endingPointTime"));
                    record.setElapsedTime(o.getLong("endingPointId"));

                    timeRecords.add(record);
                }
                // This loop mirrors drawTrack's: one marker per point, a growing polyline, and
                // summed distance and waiting time. The start and end markers here carry no
                // snippet and keep the address read from "Reason".
                processedCount = 0;
                double totalWaitingTime = 0;
                double totalDistance = 0;
                for (int i = 0; i < trackPoints.size(); i++) {
                    LatLng position = new LatLng(trackPoints.get(i).getLatitude(), trackPoints.get(i).getLongitude());
                    bearing = (trackPoints.get(i).getAccuracy()+180) % 360;
                    // Looks the wait up in the parsed records instead of querying the database.
                    String[] waitingInfo = getWaitingInfo(trackPoints.get(i).getTime(),timeRecords);
                    String waitingPeriod = waitingInfo[0];
                    long waitingTime = Long.parseLong(waitingPeriod);
                    if (waitingTime > 60)
                        waitingPeriod = String.format("%d min %d sec",
                                TimeUnit.MILLISECONDS.toMinutes(waitingTime),
                                TimeUnit.MILLISECONDS.toSeconds(waitingTime) -
                                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(waitingTime))
                        );
                    else
                        waitingPeriod = (waitingTime / 1000) + " s";


                    if (i == 0) {
                        Marker m=map.addMarker(new MarkerOptions().position(position)
                                .icon(BitmapDescriptorFactory.defaultMarker(120))
                                .title("Start Point"));
                        markers.add(m);
                    }


                    else if (i == trackPoints.size() - 1) {
                        Marker m=map.addMarker(new MarkerOptions().position(position)
                                .icon(BitmapDescriptorFactory.defaultMarker(0))
                                .title("End Point"));
                        markers.add(m);
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(trackPoints.get(trackPoints.size() - 1).getLatitude(), trackPoints.get(trackPoints.size() - 1).getLongitude()), 16), 2000, null);
                        LatLng startPoint = new LatLng(trackPoints.get(0).getLatitude(), trackPoints.get(0).getLongitude());
                        LatLng endPoint = new LatLng(trackPoints.get(trackPoints.size() - 1).getLatitude(), trackPoints.get(trackPoints.size() - 1).getLongitude());

                    } else if (waitingTime == 0) {

                        Marker m=map.addMarker(new MarkerOptions().position(position)
                                .flat(true)
                                .rotation(bearing)
                                .icon(getSpeedIcon(trackPoints.get(i).getSpeed()))
                                .title("Speed " + trackPoints.get(i).getSpeed()));
                        markers.add(m);
                    } else{
                        Marker m=map.addMarker(new MarkerOptions().position(position)
                                .flat(true)
                                .rotation(bearing)
                                .icon(getSpeedIcon(trackPoints.get(i).getSpeed()))
                                .title("Speed " + trackPoints.get(i).getSpeed()));
                        markers.add(m);
                        totalWaitingTime += waitingTime;
                    }
                    map.moveCamera(CameraUpdateFactory.newLatLng(position));

                    processedCount = processedCount + 1;
                    Log.i("databaseValues", position.toString());
                    polylineOptions.add(position);
                    map.addPolyline(polylineOptions);
                    totalDistance += trackPoints.get(i).getDistance();

                }
                // Unlike drawTrack, a single point is enough to enter this block.
                if(trackPoints.size()>0) {
                    showPointInfo(0);
                    try {
                        SimpleDateFormat timeFormat = new SimpleDateFormat("dd-MM-yy hh:mm:ss a");
                        startTimeText = timeFormat.format(new Date(trackPoints.get(0).getTime()));
                        endTimeText = timeFormat.format(new Date(trackPoints.get(trackPoints.size() - 1).getTime()));
                    }
                    catch (Exception e){
                        e.printStackTrace();
                    }

                    // Same average as drawTrack: the first-to-last span minus waits, converted
                    // from milliseconds to hours.
                    double timeInMillis = (trackPoints.get(trackPoints.size() - 1).getTime() - trackPoints.get(0).getTime() - totalWaitingTime);
                    double timeInHour = (timeInMillis / (1000 * 60 * 60)); // elapsed time (only trvelling time is considered excluding waiting time)
                    double averageSpeed = totalDistance / timeInHour;
                    String info = "avgspeed " + averageSpeed + "\ndistance " + totalDistance + "\nwaiting " + totalWaitingTime + "\ntotal time" + (trackPoints.get(trackPoints.size() - 1).getTime() - trackPoints.get(0).getTime()) + "\nTime in hour " + timeInHour;
                    Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
                    Log.d("graph map", info);

                    drawGraph(trackPoints, totalDistance, averageSpeed);
                    LatLng startPoint = new LatLng(trackPoints.get(0).getLatitude(), trackPoints.get(0).getLongitude());
                    LatLng endPoint = new LatLng(trackPoints.get(trackPoints.size() - 1).getLatitude(), trackPoints.get(trackPoints.size() - 1).getLongitude());
                    zoomToBounds(startPoint, endPoint);
                }
            }
            else{
                Toast.makeText(this, "No paoints in File", Toast.LENGTH_SHORT).show();
            }


        }catch (Exception e){
            Toast.makeText(this, "Exception: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns a BitmapDrawable's own bitmap directly. Any other drawable is drawn onto a new
     * ARGB_8888 bitmap of its intrinsic size. Drawables without an intrinsic size, such as a plain
     * colour, report -1 and are drawn onto a 1 by 1 bitmap.
     */
    public static Bitmap drawableToBitmap(Drawable drawable)
    {
        Bitmap bitmap = null;
        if (drawable instanceof BitmapDrawable)
        {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null)
            {
                return bitmapDrawable.getBitmap();
            }
        }
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0)
        {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap
            // will be created of 1x1 pixel
        }
        else
        {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(bitmap);
        // Setting the bounds to the canvas size makes the drawable fill the whole bitmap.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reads the intent extras, sets up views, dialogs, the banner and the button listeners, and
     * requests the map. The track itself is drawn later, in onMapReady.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_show_path);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        distanceFormat=NumberFormat.getInstance(Locale.ENGLISH);
        distanceFormat.setMaximumFractionDigits(2);
        dbHelper = new TrackDao(getApplicationContext());
        markerReasonText = findViewById(R.id.txt_marker_reason);
        // These three extras decide the screen's mode; see the comments on isExport, fromDb and
        // trackId.
        isExport = getIntent().getBooleanExtra("isExport", false);
        fromDb = getIntent().getBooleanExtra("isFromDb", true);
        trackId = getIntent().getLongExtra("id", -1);
        if (!isExport)
            showGuideDialog();
        // The progress dialog cannot be cancelled, so it stays up until onPostExecute dismisses
        // it.
        progressDialog = new SpotsDialog.Builder().setMessage("Making File").setContext(this).setCancelable(false).setTheme(R.style.SpotDialogTheme).build();
        mapFragment.getMapAsync(this);

        //analytics tracking
        analytics = FirebaseAnalytics.getInstance(this);

        // Display preferences are read from the private "Settings" file. Missing keys default to
        // false and "lat_long".
        settings = getSharedPreferences("Settings", MODE_PRIVATE);

        showLatLong = settings.getBoolean("ShowLatLong", false);
        Log.i("PrefrenceshowLatLong", String.valueOf(showLatLong));

        latLongUnit = settings.getString("loc_unit", "lat_long");
        Log.i("Prefrence latLongUNit", latLongUnit);
        Log.i("Prefrence", "exectued");
        LinearLayout buttons = (LinearLayout) findViewById(R.id.Button);
        graphDetailLayout = (FrameLayout) findViewById(R.id.both_graph_detail);
        zoomInButton = (ImageView) findViewById(R.id.plus);
        zoomOutButton = (ImageView) findViewById(R.id.minus);
        shareButton=findViewById(R.id.btn_share_track);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClick();
            }
        });
        firstButton = findViewById(R.id.first);
        backwardButton = findViewById(R.id.backward);
        nextButton = findViewById(R.id.next);
        prevButton = findViewById(R.id.prev);
        forwardButton = findViewById(R.id.forward);
        lastButton = findViewById(R.id.last);
        selectTrackButton = findViewById(R.id.select_track);
        // Track selection is not offered on this screen.
        selectTrackButton.setVisibility(View.GONE);


        // A 50 dp banner is created with the fb_banner id and placed in banner_container.
        adView = new AdView(this,getString(R.string.fb_banner), AdSize.BANNER_HEIGHT_50);

        // Find the Ad Container
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);

        // Add the ad view to your activity layout
        adContainer.addView(adView);

        // Request an ad
        adView.loadAd();


        // The map-type button is hidden. Its listener would offer normal, satellite and terrain
        // through the dialog's positive, negative and neutral buttons.
        ImageButton type = (ImageButton) findViewById(R.id.map_type);
        type.setVisibility(View.GONE);
        type.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                androidx.appcompat.app.AlertDialog.Builder mapType = new androidx.appcompat.app.AlertDialog.Builder(Maps_show_path.this);

                androidx.appcompat.app.AlertDialog mapTypeDialog = mapType.create();
                mapTypeDialog.setTitle(getResources().getString(R.string.MapType));
                mapTypeDialog.setMessage(getResources().getString(R.string.PleaseSelectmaptypefromthefollowing));
                mapTypeDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.NormalMap), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(Maps_show_path.this, getResources().getString(R.string.NormalMap), Toast.LENGTH_SHORT).show();
                        map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    }
                });
                mapTypeDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.SatelliteMap), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(Maps_show_path.this, getResources().getString(R.string.SatelliteMap), Toast.LENGTH_SHORT).show();
                        map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    }
                });
                mapTypeDialog.setButton(DialogInterface.BUTTON_NEUTRAL, getResources().getString(R.string.TerrainMap), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(Maps_show_path.this, getResources().getString(R.string.TerrainMap), Toast.LENGTH_SHORT).show();
                        map.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                    }
                });
                mapTypeDialog.show();

            }
        });

        // Options with hue 240 (blue). The one-step buttons move its position along the route.
        positionMarkerOptions = new MarkerOptions();
        positionMarkerOptions.icon(BitmapDescriptorFactory.defaultMarker(240));

        // Jumps to index 0 and keeps the current zoom. routeLatLngs and markers must already be
        // filled by a drawn track.
        firstButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                float z = map.getCameraPosition().zoom;
                currentIndex = 0;
                CameraPosition cp = new CameraPosition.Builder()
                        .target(routeLatLngs.get(0)).zoom(z)
                        .build();
                map.moveCamera(CameraUpdateFactory.newCameraPosition(cp));





                markers.get(0).showInfoWindow();
                showPointInfo(currentIndex);
            }
        });

        // Steps five points back. If that would pass index 0, a toast shows and the index stays.
        // Example: at index 3, tmp is -2, so it stays at 3; at index 7, it moves to 2.
        backwardButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                float z = map.getCameraPosition().zoom;

                int tmp = currentIndex - 5;
                if (tmp < 0) {
                    Toast.makeText(getApplicationContext(), "Start Ponit", Toast.LENGTH_LONG).show();
                } else {
                    currentIndex = tmp;
                    CameraPosition cp = new CameraPosition.Builder()
                            .target(routeLatLngs.get(currentIndex)).zoom(z)
                            .build();
                    map.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
                    markers.get(currentIndex).showInfoWindow();
                }
                showPointInfo(currentIndex);
            }

        });


        // Moves one point toward the start. At index 0, tmp is -1, so the "Start Ponit" toast
        // shows and the index stays.
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int tmp = currentIndex - 1;
                float z = map.getCameraPosition().zoom;

                if (tmp < 0) {
                    Toast
                            .makeText(getApplicationContext(), "Start Ponit", Toast.LENGTH_LONG)
                            .show();
                } else {
                    if (tmp <= pointCount - 1) {
                        currentIndex = tmp;
                        CameraPosition cp = new CameraPosition.Builder()
                                .target(routeLatLngs.get(currentIndex)).zoom(z)
                                .build();
                        map.moveCamera(CameraUpdateFactory.newCameraPosition(cp));
                        positionMarkerOptions.position(routeLatLngs.get(currentIndex));
                        markers.get(currentIndex).showInfoWindow();

                    } else {
                        Toast
                                .makeText(getApplicationContext(), "Start Ponit", Toast.LENGTH_LONG)
                                .show();
                    }
                }
                showPointInfo(currentIndex);
            }
        });

        // Moves one point toward the end until index pointCount - 1. Example: with 10 points at
        // index 9, tmp is 10, which is past 9, so the endpoint toast shows and the index stays.
        prevButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tmp = currentIndex + 1;
                float z = map.getCameraPosition().zoom;

                if (tmp > 0) {
                    if (tmp <= pointCount - 1) {
                        currentIndex = tmp;
                        CameraPosition cp = new CameraPosition.Builder()
                                .target(routeLatLngs.get(currentIndex)).zoom(z)
                                .build();
                        map.moveCamera(CameraUpdateFactory
                                .newCameraPosition(cp));
                        positionMarkerOptions.position(routeLatLngs.get(currentIndex));
                        markers.get(currentIndex).showInfoWindow();
                    } else {
                        Toast
                                .makeText(getApplicationContext(), getResources().getString(R.string.endpoint), Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    Toast
                            .makeText(getApplicationContext(), getResources().getString(R.string.endpoint), Toast.LENGTH_LONG)
                            .show();
                }
                showPointInfo(currentIndex);
            }

        });

        // Steps five points ahead only while the result is below pointCount. With 10 points, index
        // 4 moves to 9, but index 5 stays.
        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int tmp = currentIndex + 5;
                float z = map.getCameraPosition().zoom;

                if (tmp >= pointCount) {
                    Toast
                            .makeText(getApplicationContext(), getResources().getString(R.string.endpoint), Toast.LENGTH_LONG)
                            .show();
                } else {
                    currentIndex = tmp;
                    CameraPosition cp = new CameraPosition.Builder()
                            .target(routeLatLngs.get(currentIndex)).zoom(z)
                            .build();
                    map.moveCamera(CameraUpdateFactory
                                    .newCameraPosition(cp));

                    markers.get(currentIndex).showInfoWindow();
                }
                showPointInfo(currentIndex);
            }
        });

        // Jumps to the last point, pointCount - 1, and keeps the current zoom.
        lastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentIndex = pointCount - 1;
                float z = map.getCameraPosition().zoom;
                CameraPosition cp = new CameraPosition.Builder()
                        .target(routeLatLngs.get(pointCount - 1)).zoom(z)
                        .build();
                map.moveCamera(CameraUpdateFactory
                                .newCameraPosition(cp));

                markers.get(currentIndex).showInfoWindow();
                showPointInfo(currentIndex);
            }
        });

        // Zoom changes are animated one level at a time around the current camera target.
        zoomInButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                map.animateCamera(CameraUpdateFactory.zoomIn());
            }
        });

        zoomOutButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                map.animateCamera(CameraUpdateFactory.zoomOut());
            }
        });

        myLocationButton = findViewById(R.id.mylocation);

        myLocationButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // An empty Criteria with enabledOnly set to false lets getBestProvider name a
                // provider even if it is switched off. Its last cached fix is then used.
                LocationManager service = (LocationManager) getSystemService(LOCATION_SERVICE);
                Criteria locationCritera = new Criteria();
                // Runtime permission checks apply only from Android 6.0 (M) on; on earlier
                // versions the permissions are granted at install.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        ) {
                    return;
                }
                String providerName = service.getBestProvider(locationCritera, false);
                // getLastKnownLocation returns null when no fix has been cached yet; the camera
                // then stays.
                Location location = service.getLastKnownLocation(providerName);
                if (location == null) return;
                double lat = location.getLatitude();
                double lng = location.getLongitude();

                LatLng coordinate = new LatLng(lat, lng);

                // Moves the camera to the device's last known position at zoom 15, over 2 seconds.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(coordinate, 15), 2000, null);
            }
        });

        // In export mode, only the map and route remain on screen. The buttons are made invisible
        // rather than removed, so they keep their space.
        if (isExport){
            findViewById(R.id.graph_fragment).setVisibility(View.GONE);
            findViewById(R.id.Button).setVisibility(View.INVISIBLE);
            findViewById(R.id.layout_pointinfo).setVisibility(View.GONE);
        }
    }

    /**
     * Reports the screen name and class name to Firebase Analytics each time the screen resumes.
     */
    @Override
    public void onResume() {
        analytics.setCurrentScreen(this, "History Maps Screen",
                Maps_show_path.class.getSimpleName());
        super.onResume();
    }
    /**
     * Uses this screen's speedMode field with the shared band logic below.
     */
    public BitmapDescriptor getSpeedIcon(float speed){
        return getSpeedIcon(getResources(), speedMode, speed);
    }

    /**
     * The tracking screen's markers use the same bands with its own mode.
     */
    public static BitmapDescriptor getSpeedIcon(Resources resources, String speedMode, float speed){
        // The speed becomes a percentage of the mode's divisor, and the band it falls in chooses
        // the arrow. Example in low_speed: 120 gives 50 percent, which is dark orange; 60 gives 25
        // percent, which is yellow. An unknown mode leaves the percentage at 0. Zero, negative and
        // over-100 results keep the stop icon set below.
        BitmapDescriptor icon=null;
        float speedPercent = 0;

        switch (speedMode) {
            case "walking":
            case "cycle":
            case "flying":
                speedPercent = (speed*100) / 60f;
                break;
            case "low_speed":
                speedPercent = (speed*100) / 240f;
                break;
            case "high_speed":
                speedPercent = (speed*100) / 420f;
                break;
            case "boat":
                speedPercent = (speed*100) / 1440f;
                break;
        }

        icon = BitmapDescriptorFactory.fromBitmap(drawableToBitmap(resources.getDrawable(R.drawable.ic_stop_black_24dp)));
        // Each band includes its upper bound, so exactly 85 percent is maroon, not violet.
        if (speedPercent > 85.0 && speedPercent <= 100.0) {
            //Violet arrow
            icon = BitmapDescriptorFactory.fromBitmap(drawableToBitmap(resources.getDrawable(R.drawable.arrow_voilet_36)));
        } else if (speedPercent > 66.5 && speedPercent <= 85.0) {
            //Maroon arrow
            icon = BitmapDescriptorFactory.fromBitmap(drawableToBitmap(resources.getDrawable(R.drawable.arrow_meroon_36)));
        } else if (speedPercent > 50 && speedPercent <= 66.5) {
            //Red arrow
            icon = BitmapDescriptorFactory.fromBitmap(drawableToBitmap(resources.getDrawable(R.drawable.arrow_red_36)));
        } else if (speedPercent > 38.5 && speedPercent <= 50) {
            //Dark Orange
            icon = BitmapDescriptorFactory.fromBitmap(drawableToBitmap(resources.getDrawable(R.drawable.arrow_dark_orange)));
        } else if (speedPercent > 30 && speedPercent <= 38.5) {
            //Orange arrow
            icon = BitmapDescriptorFactory.fromBitmap(drawableToBitmap(resources.getDrawable(R.drawable.arrow_orange)));
        } else if (speedPercent > 16.5 && speedPercent <= 30) {
            //Yellow arrow
            icon = BitmapDescriptorFactory.fromBitmap(drawableToBitmap(resources.getDrawable(R.drawable.arrow_yellow)));
        } else if (speedPercent > 0.0 && speedPercent <= 16.5) {
            //Green arrow
            icon = BitmapDescriptorFactory.fromBitmap(drawableToBitmap(resources.getDrawable(R.drawable.arrow_green)));
        } else if (speedPercent == 0.0) {

            icon = BitmapDescriptorFactory.fromBitmap(drawableToBitmap(resources
                    .getDrawable(R.drawable.ic_stop_black_24dp)));
        }
        return icon;
    }

    /**
     * Keeps the first and last points, and drops an interior point when both it and the point
     * before it in the input are under speed 5. Example: speeds 0, 3, 2, 10, 4, 1 keep 0, 10, 4,
     * 1. The 3 and the 2 each follow a slow point; the 4 follows the 10, so it stays.
     */
    List<GpsFix> filterPoints(List<GpsFix> trackPoints) {
        List<GpsFix> filteredPoints = new ArrayList<>();

        List<GpsFix> removedPoints = new ArrayList<>();

        for (int i = 0; i < trackPoints.size(); i++) {
            // The comparison uses the previous input point, not the previous kept point, so a run
            // of slow points loses everything after its first member.
            if (i > 0 && i != trackPoints.size() - 1 && trackPoints.get(i).getSpeed() < 5.0f && trackPoints.get(i-1).getSpeed()<5.0f) {// we are keeping first and last point as it is
                removedPoints.add(trackPoints.get(i));
            } else {
                filteredPoints.add(trackPoints.get(i));
            }
        }

        return filteredPoints;
    }



    /**
     * Builds "<date> (hh:mm:ss AM/PM)" for marker snippets. The date part uses the system's
     * date-format setting as a SimpleDateFormat pattern when one is set, and otherwise the
     * locale's medium date format.
     */
    public String formatDate(Long time) {
        Date date = new Date(time);
        String dateFormat = Settings.System.getString(getContentResolver(), Settings.System.DATE_FORMAT);
        if (TextUtils.isEmpty(dateFormat)) {
            dateFormat = DateFormat.getMediumDateFormat(getApplicationContext()).format(date);
        } else {
            dateFormat = new SimpleDateFormat(dateFormat).format(date);
        }

        SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm:ss a");
        String timeStr1 = sdf1.format(date);

        return dateFormat + " (" + timeStr1 + ")";
    }

    /**
     * Fills the per-point graph lists and routeLatLngs from the given points, stores the totals in
     * fields, and adds a GraphFragment holding all of it. The lists and the running distance are
     * fields, so every entry is appended to what earlier calls left.
     */
    public void drawGraph(List<GpsFix> trackPoints, double totalDistance, double averageSpeed) {
        routeLatLngs = new ArrayList<LatLng>();
        String latitude, longitude, speed, alt;
        try {
            for (int i = 0; i < trackPoints.size(); i++) {
                latitude = trackPoints.get(i).getLatitude() + "";
                latitudes.add(trackPoints.get(i).getLatitude());
                longitude = trackPoints.get(i).getLongitude() + "";
                longitudes.add(trackPoints.get(i).getLongitude());

                SimpleDateFormat timeFormat = new SimpleDateFormat("dd-MM-yy hh:mm:ss a");
                String time = timeFormat.format(new Date(trackPoints.get(i).getTime()));
                // The 12-hour time is the second space-separated part, for example "02:15:09" from
                // "dd-MM-yy 02:15:09 PM". Its hour and minute make the label "02 15".
                String timeLabel = time.split(" ")[1];
                timeLabels.add(timeLabel.split(":")[0] + " " + timeLabel.split(":")[1]);
                // Example: per-point distances 0.5, 0.3 and 0.2 add 0.5, 0.8 and 1.0 to
                // cumulativeDistances.
                cumulativeDistance += trackPoints.get(i).getDistance();
                cumulativeDistances.add(cumulativeDistance);
                speed = trackPoints.get(i).getSpeed() + "";
                // Elevation text is built as "<number>ft"; the code below cuts at "ft" to get the
                // number back.
                alt = trackPoints.get(i).getTotalDistance() + "ft";

                if (speed != null && alt != null) {
                    Log.i("Graph speed", speed);
                    Log.i("Graph speed Ext", speed);
                    speeds.add(Float.valueOf(speed));
                    if (i == 0) {
                        maxSpeed = Float.valueOf(speed);
                        // The number is the text before "ft": "123.5ft" yields 123.5.
                        maxHeight = Float.valueOf(alt.substring(0, alt.indexOf("ft")));
                        minHeight = Float.valueOf(alt.substring(0, alt.indexOf("ft")));
                    } else {
                        if (Float.valueOf(speed) > maxSpeed)
                            maxSpeed = Float.valueOf(speed);
                        if (Float.valueOf(alt.substring(0, alt.indexOf("ft"))) > maxHeight)
                            maxHeight = Float.valueOf(alt.substring(0, alt.indexOf("ft")));
                        if (Float.valueOf(alt.substring(0, alt.indexOf("ft"))) < minHeight)
                            minHeight = Float.valueOf(alt.substring(0, alt.indexOf("ft")));
                    }
                    Log.i("Graph speed list", String.valueOf(speeds.get(i)));
                    Log.i("Graph height", alt);
                    Log.i("Graph height Ext", alt.substring(0, alt.indexOf("ft")));
                    heights.add(Float.valueOf(alt.substring(0, alt.indexOf("ft"))));
                    Log.i("Graph Height list", String.valueOf(heights.get(i)));

                }
                // The coordinate is rebuilt from its string form; Double.parseDouble returns the
                // same value that was printed.
                LatLng coordinate = new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
                routeLatLngs.add(coordinate);

            }


            this.totalDistance = totalDistance;
            try {
                this.averageSpeed = averageSpeed;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Unlike the travel time used for the average, this span includes the waits.
            long timerValue = trackPoints.get(trackPoints.size() - 1).getTime() - trackPoints.get(0).getTime();

            Log.i("Graph Speed size", String.valueOf(speeds.size()));
            Log.i("Graph Height size", String.valueOf(heights.size()));
            // Each call adds another fragment to the graph_fragment container.
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();


            GraphFragment fragment = new GraphFragment(timeLabels, markers, distanceUnit, speeds, heights, maxSpeed, maxHeight, minHeight, latitudes, longitudes, startTimeText, endTimeText, (float) averageSpeed, cumulativeDistances, (float) totalDistance, timerValue, this);
            fragmentTransaction.add(R.id.graph_fragment, fragment);

            fragmentTransaction.commit();


        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Shows the progress dialog on the main thread, writes the file in doInBackground, then
     * dismisses the dialog and shares on the main thread. With no track id, both "Track not found"
     * and "Error in file making" appear.
     */
    public void exportAndShareTrack(){
        new AsyncTask<Void,Void,File>(){
            @Override
            protected File doInBackground(Void... voids) {
                try {
                    if(trackId!=-1)
                        return exportTrackFile((int) trackId);
                    else
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(Maps_show_path.this, "Track not found", Toast.LENGTH_SHORT).show();
                            }
                        });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(File file) {
                super.onPostExecute(file);
                // A null file covers a missing id, a JSON error and a failed write alike.
                progressDialog.dismiss();
                if(file!=null)
                    shareFile(file);
                else
                    Toast.makeText(Maps_show_path.this, "Error in file making", Toast.LENGTH_SHORT).show();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }
        }.execute();

    }

    void showGuideDialog() {
        SpannableString message = new SpannableString(getResources().getString(R.string.maps_showPath_Guide));

        Drawable share = getResources().getDrawable(R.drawable.ic_help_share_18);
        share.setBounds(0, 0, share.getIntrinsicWidth(), share.getIntrinsicHeight());
        ImageSpan shareIcon = new ImageSpan(share, ImageSpan.ALIGN_BOTTOM);
        message.setSpan(shareIcon, message.toString().indexOf("@111"), message.toString().indexOf("@111") + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);


            StyledDialog<InfoDialog> builder = new InfoDialog(this, R.style.EditTextTintThemee);
            builder.setTopColorRes(R.color.colorPrimaryDark);
            InfoDialog alertDialog = (InfoDialog) builder;
            alertDialog.setNotShowAgainOptionEnabled(8);
            alertDialog.setNotShowAgainOptionChecked(false);
            alertDialog.setTopTitle(getResources().getString(R.string.impotantguide));
            ((InfoDialog) alertDialog).setTitle(R.string.pleasereadit);
            ((InfoDialog) alertDialog).setTopTitleColor(getResources().getColor(R.color.white));
            alertDialog.setConfirmButtonColor(getResources().getColor(R.color.dialogConfirm));
            alertDialog.setMessage(message);
            alertDialog.show();


    }

    /**
     * Fills the info panel for one point. The index must be valid for trackPoints, which the step
     * buttons ensure by bounding it with pointCount.
     */
    public void showPointInfo(int currentIndex) {
        String timeDate = "", location = "";
        Date date = new Date(trackPoints.get(currentIndex).getTime());
        String dateFormat = Settings.System.getString(getContentResolver(), Settings.System.DATE_FORMAT);
        if (TextUtils.isEmpty(dateFormat)) {
            dateFormat = DateFormat.getMediumDateFormat(getApplicationContext()).format(date);
        } else {
            dateFormat = new SimpleDateFormat(dateFormat).format(date);
        }

        SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm a");
        String timeStr1 = sdf1.format(date);

        timeDate = dateFormat + " " + timeStr1;
        // The reverse-geocoded text must not be null, since its length is read next.
        location = MapHelper.reverseGeocode(trackPoints.get(currentIndex).getLatitude(), trackPoints.get(currentIndex).getLongitude(), this);

        // Example: a 40-character address becomes its first 30 characters plus "...", 33 in all.
        // One of exactly 31 characters is shown whole.
        if (location.length() > 31) { // truncating the location
            location = location.substring(0, 30) + "...";
        }


        // The lines are, in order: date and time, address, longitude, latitude, elevation in ft,
        // reason, speed, the angle stored as accuracy, and the point distance in km. Longitude
        // comes before latitude.
        timeDate += "\n" + location + "\n" + trackPoints.get(currentIndex).getLongitude()
                + "\n" + trackPoints.get(currentIndex).getLatitude()
                + "\n" + trackPoints.get(currentIndex).getTotalDistance() + "ft"//Elevation
                + "\n" + trackPoints.get(currentIndex).getAddress()//reason
                + "\n" + trackPoints.get(currentIndex).getSpeed()//speed
                + "\n" + trackPoints.get(currentIndex).getAccuracy()
                + "\n" + distanceFormat.format(trackPoints.get(currentIndex).getDistance()) + "km\n";

        markerReasonText.setText(timeDate);
    }

}
