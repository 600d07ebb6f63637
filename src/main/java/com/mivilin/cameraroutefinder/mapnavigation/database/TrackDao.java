/*
 * Stores and reads GPS tracking data in a SQLite database opened through TrackDatabaseHelper.
 * Tracks go in TrackTable, their points in PointsTable and waiting periods in waitingtimeTable,
 * with further tables for debug points, error rows and place markers. The insert methods take
 * numbers as strings, so numeric values are kept as TEXT and parsed back with Long, Double or
 * Float when read. getTracks builds the track list newest first and then calls fillTrackDetails,
 * which queries each track's points to add start and end times, a date in the device's date format
 * and, when a network is up, geocoded start and end addresses. Each query method opens the
 * database, drains a cursor into model objects and closes both before returning.
 */
package com.mivilin.cameraroutefinder.mapnavigation.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;

import com.mivilin.cameraroutefinder.mapnavigation.NewGpsServicePackge.DataUriDecoder;
import com.mivilin.cameraroutefinder.mapnavigation.NewGpsServicePackge.GpsFix;
import com.mivilin.cameraroutefinder.mapnavigation.NewGpsServicePackge.TrackItem;
import com.mivilin.cameraroutefinder.mapnavigation.NewGpsServicePackge.TimeRecord;
import com.mivilin.cameraroutefinder.mapnavigation.R;
import com.mivilin.cameraroutefinder.mapnavigation.MarkerItem;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TrackDao {

    /**
     * The Context is used for database access, system settings, string resources, the connectivity
     * service and the Geocoder.
     */
    Context context;
    TrackDatabaseHelper dbHelper;

    public TrackDao(Context context) {

        this.context = context;
        // One helper is created per DAO instance, and every method asks it for a database handle.
        dbHelper = new TrackDatabaseHelper(context);
    }

    /**
     * checks that system has Internet connectivity
     *
     * @return true if connected, false otherwise
     */
    private boolean isNetworkConnected() {
        boolean is3g;
        boolean isWifi = false;

        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            isWifi = wifiInfo != null && wifiInfo.isConnected();
            // If getNetworkInfo(TYPE_MOBILE) returns null or the call throws, the catch logs the
            // exception and counts mobile as disconnected. isWifi keeps any value set before the
            // throw.
            is3g = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnected();
        } catch (Exception e) {
            Log.e("connectivity", e.toString());
            is3g = false;
        }

        // Either link being connected gives true. With Wi-Fi off and mobile connected the result
        // is true; with both off it is false.
        if (isWifi) {

            return true;
        } else if (is3g) {

            return true;
        } else {

            return false;
        }

    }

    /**
     * Reverse-geocodes one coordinate with the platform Geocoder, asking for at most one result.
     * It joins the feature name, locality, admin area and country with ", ".
     */
    private String lookupAddress(double lat, double lon) {


        String searchAddress = "";

        Geocoder geo = new Geocoder(context);

        try {
            List<Address> addresses = geo.getFromLocation(lat, lon, 1);

            if (addresses != null && addresses.size() > 0) {


                if ((addresses.get(0).getAddressLine(0)) != null) {
                    addresses.get(0).getAddressLine(0);
                }

                // Null parts become empty strings, so a result with only a country reads ", , ,
                // Country" and never contains "null".
                String city = ((addresses.get(0).getLocality()) != null) ? addresses.get(0).getLocality() : "";
                String state = ((addresses.get(0).getAdminArea()) != null) ? addresses.get(0).getAdminArea() : "";
                String country = ((addresses.get(0).getCountryName()) != null) ? addresses.get(0).getCountryName() : "";
                String postalCode = ((addresses.get(0).getPostalCode()) != null) ? addresses.get(0).getPostalCode() : "";
                String featureName = ((addresses.get(0).getFeatureName()) != null) ? addresses.get(0).getFeatureName() : "";
                searchAddress = featureName + ", " + city + ", " + state + ", " + country;
            } else {
                // A null or empty result list gives the Addressnotfound string resource.
                searchAddress = context.getResources().getString(R.string.Addressnotfound);
            }
        } catch (IOException e) {
            // On IOException the method returns the empty string it started with.
            e.printStackTrace();
        }

        return searchAddress;
    }

    /**
     * Completes each TrackItem from its PointsTable rows. Only tracks with at least two points are
     * returned; tracks with zero or one point are left out of the result.
     */
    private List<TrackItem> fillTrackDetails(List<TrackItem> tracks) {

        //  call track point and extract details from first point and last points

        SQLiteDatabase db2 = dbHelper.getReadableDatabase();

        // Only the three columns needed for times and coordinates are fetched.
        String[] projection2 = {"lat", "long", "pointtime"};

        List<TrackItem> tracksToKeep = new ArrayList<>();

        for (int i = 0; i < tracks.size(); i++) {
            // One query runs per track. No ORDER BY is given, so "first" and "last" below are the
            // first and last rows in the order SQLite returns them.
            Cursor c2 = db2.query(
                    "PointsTable", projection2, "trackid = ?", new String[]{
                            tracks.get(i).getTrackId() + ""},
                    null, // don't group the rows
                    null, // don't filter by row groups
                    null // The sort order
            );

            List<GpsFix> points = new ArrayList<>();

            while (c2.moveToNext()) {

                GpsFix point = new GpsFix();

                // Values are stored as TEXT and parsed here, so a null or non-numeric column
                // throws and aborts building the whole list.
                point.setLatitude(Double.parseDouble(c2.getString(c2.getColumnIndexOrThrow("lat"))));
                point.setLongitude(Double.parseDouble(c2.getString(c2.getColumnIndexOrThrow("long"))));
                point.setTime(Long.parseLong(c2.getString(c2.getColumnIndexOrThrow("pointtime"))));
                points.add(point);
            }

            c2.close();

            if (points.size() > 1) {

                // Times use a 12-hour clock with English AM/PM, so a first point at 14:05 local
                // time becomes "02:05 PM".
                SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                Date resultdate = new Date(points.get(0).getTime());
                tracks.get(i).setStartTime(sdf.format(resultdate));

                resultdate = new Date(points.get(points.size() - 1).getTime());
                tracks.get(i).setEndTime(sdf.format(resultdate));

                resultdate = new Date(points.get(points.size() - 1).getTime());

                // The track date is taken from the last point. It follows the system DATE_FORMAT
                // setting when one is set, and otherwise the locale's medium date format.
                String myFormat = android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.System.DATE_FORMAT);

                if (TextUtils.isEmpty(myFormat)) {
                    java.text.DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
                    String date = dateFormat.format(resultdate);
                    tracks.get(i).setTrackDate(date);

                } else {


                    java.text.DateFormat dateFormat = new SimpleDateFormat(myFormat);
                    String date = dateFormat.format(resultdate);
                    tracks.get(i).setTrackDate(date);
                }


                // Address lookup needs the network, so the ended flag records whether the start
                // and end addresses were filled. Offline tracks keep their existing start and end
                // point values.
                if (isNetworkConnected()) {

                    tracks.get(i).setEnded(true);
                    tracks.get(i).setStartPoint(lookupAddress(points.get(0).getLatitude(), points.get(0).getLongitude()));
                    tracks.get(i).setEndPoint(lookupAddress(points.get(points.size() - 1).getLatitude(), points.get(points.size() - 1).getLongitude()));
                } else {

                    tracks.get(i).setEnded(false);
                }

                tracksToKeep.add(tracks.get(i));
            }

        }

        // The handle is closed only after the loop, because the same handle serves every per-track
        // query.
        db2.close();

        return tracksToKeep;
    }

    /**
     * Returns the pointtime of the PointsTable row with the given _id, or 0 when no row matches.
     * getWaitingTimes uses it to turn stored point ids into times.
     */
    private long getPointTime(long id) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] projection = {

                "pointtime"
        };

        Cursor cursor = db.query("PointsTable",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                "_id = ?", new String[]{id + ""},  // The columns for the WHERE clause  and arguments
                null,           // don't group the rows
                null,            // don't filter by row groups
                null              // The sort order
        );

        long startTime = 0;
        while (cursor.moveToNext()) {

            startTime = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("pointtime")));

        }
        cursor.close();

        db.close();

        return startTime;

    }

    /**
     * Reads trackstatus for one track. The values written by this class are "on", "off" and
     * "suspend". An unknown id gives "", and a NULL column gives null.
     */
    public String getTrackStatus(Integer id) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String[] projection = {

                "trackstatus"
        };


        Cursor cursor = db.query("TrackTable",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                "_id = ?", new String[]{String.valueOf(id) + ""},  // The columns for the WHERE clause  and arguments
                null,           // don't group the rows
                null,            // don't filter by row groups
                null              // The sort order
        );

        String title = "";
        while (cursor.moveToNext()) {

            title = cursor.getString(cursor.getColumnIndexOrThrow("trackstatus"));

        }
        cursor.close();
        db.close();
        return title;
    }

    /**
     * The three status setters differ only in the value they write. The id is concatenated into
     * the WHERE clause, and an id with no matching row updates nothing.
     */
    public void setTrackStatusOff(Integer id) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("trackstatus", "off");
        db.update("TrackTable", cv, "_id=" + id, null);
        db.close();
    }

    public void setTrackStatusOn(Integer id) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("trackstatus", "on");
        db.update("TrackTable", cv, "_id=" + id, null);
        db.close();

    }

    public void setTrackStatusSuspended(Integer id) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("trackstatus", "suspend");
        db.update("TrackTable", cv, "_id=" + id, null);
        db.close();

    }

    /**
     * Uses the same row shape as insertPoint but writes to debugPointsTable, so these rows never
     * appear in this class's PointsTable queries. Returns the new row id, or -1 if the insert
     * fails.
     */
    public long insertDebugPoint(int trackId, String lat, String lon, String speed, String elevation, String time, String direction, String distance, String reason) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("trackid", trackId);
        values.put("lat", lat);
        values.put("long", lon);

        values.put("pointreason", reason);
        values.put("pointspeed", speed);
        values.put("pointelevation", elevation);
        values.put("pointtime", time);
        values.put("pointdirection", direction);
        values.put("pointdistance", distance);

        long newRowId = db.insert("debugPointsTable", null, values);

        return newRowId;
    }

    /**
     * Writes one row to the errors table and then closes the database; the row id is not returned.
     */
    public void insertError(String trackError, String errorMessage) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("trackerror", trackError);
        values.put("errormessage", errorMessage);

        db.insert("errors", null, values);
        db.close();

    }


    /**
     * Readers parse lat, long, speed, direction, distance, elevation and time back into numbers,
     * so each of these strings must parse as a number; only reason is read as plain text. Returns
     * the new _id, or -1 on failure.
     */
    public long insertPoint(int trackId, String lat, String lon, String speed, String elevation, String time, String direction, String distance, String reason) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("trackid", trackId);
        values.put("lat", lat);
        values.put("long", lon);

        values.put("pointreason", reason);
        values.put("pointspeed", speed);
        values.put("pointelevation", elevation);
        values.put("pointtime", time);
        values.put("pointdirection", direction);
        values.put("pointdistance", distance);

        long newRowId = db.insert("PointsTable", null, values);

        return newRowId;
    }

    /**
     * New tracks start with status "on". subtitle must hold epoch milliseconds as text, because
     * getTracks and getTrackStartTime parse it with Long.parseLong.
     */
    public long insertTrack(String TrackName, String subTitle) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("TrackName", TrackName);
        values.put("subtitle", subTitle);
        values.put("trackstatus", "on");
        long newRowId = db.insert("TrackTable", null, values);

        return newRowId;
    }

    /**
     * The two longs are stored in startpointid and endpointid. getWaitingTimes reads them back as
     * PointsTable _id values and resolves each one through getPointTime.
     */
    public long insertWaitingTime(long trackId, long startTime, long currentTime) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put("trackid", trackId);
        values.put("startpointid", startTime);
        values.put("endpointid", currentTime);

        long newRowId = db.insert("waitingtimeTable", null, values);

        return newRowId;
    }

    /**
     * Reads every placesMarkers row by column position 0 to 5: index, title, snippet, address,
     * phone, icon. The table's column order therefore decides which field each value fills.
     */
    public List<MarkerItem> getPlaceMarkers() {

        List<MarkerItem> markers = new ArrayList<>();

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String selectQuery = "SELECT * FROM placesMarkers";

        Cursor cursor = db.rawQuery(selectQuery, null);
        while (cursor.moveToNext()) {

            MarkerItem marker = new MarkerItem();
            marker.setIndex(cursor.getInt(0));
            marker.setTitle(cursor.getString(1));
            marker.setSnippet(cursor.getString(2));
            marker.setAddress(cursor.getString(3));
            marker.setPhone(cursor.getString(4));
            // When column 5 is null, setIcon is not called; otherwise its text is passed through
            // DataUriDecoder.decodeDataUri.
            if (cursor.getString(5) != null) {
                marker.setIcon(DataUriDecoder.decodeDataUri(cursor.getString(5)));
            }
            markers.add(marker);

        }
        cursor.close();
        db.close();
        return markers;
    }

    /**
     * Loads all points of a track as GpsFix objects in query order. Several columns map to
     * differently named fields: _id to duration, pointdirection to accuracy, pointreason to
     * address and pointelevation to total distance. A change on either side must keep these
     * pairings.
     */
    public List<GpsFix> getTrackPoints(int id) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] projection = {

                "_id",
                "lat",
                "long",
                "pointspeed",
                "pointdirection",
                "pointtime",
                "pointdistance",
                "pointelevation",
                "pointreason"
        };

        Cursor cursor = db.query("PointsTable",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                "trackid = ?", new String[]{id + ""},  // The columns for the WHERE clause  and arguments
                null,           // don't group the rows
                null,            // don't filter by row groups
                null              // The sort order
        );

        List<GpsFix> points = new ArrayList<>();
        while (cursor.moveToNext()) {

            GpsFix point = new GpsFix();
            point.setDuration(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("_id"))));
            point.setLatitude(Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("lat"))));
            point.setLongitude(Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("long"))));
            point.setAccuracy(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("pointdirection"))));
            point.setSpeed(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("pointspeed"))));
            point.setAddress(cursor.getString(cursor.getColumnIndexOrThrow("pointreason")));
            point.setDistance(Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("pointdistance"))));
            point.setTime(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("pointtime"))));
            point.setTotalDistance(Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("pointelevation"))));

            points.add(point);

        }
        cursor.close();
        db.close();
        return points;
    }

    /**
     * Lists all tracks newest first by _id descending, then passes them to fillTrackDetails, which
     * drops tracks with fewer than two points.
     */
    public List<TrackItem> getTracks() {

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String sortOrder = "_id DESC";

        Cursor cursor = db.query("TrackTable", null, null, null, null, null, sortOrder);


        List<TrackItem> tracks = new ArrayList<>();
        while (cursor.moveToNext()) {

            // The Trip_ label is id*1234 % 9999, computed as an int before concatenation. For
            // example, id 1 gives "Trip_1234", and id 9 gives 11106 % 9999 = 1107, so "Trip_1107".
            TrackItem track = new TrackItem();

            // label derived from the track id
            track.setTimestamp(("Trip_" + cursor.getInt(cursor.getColumnIndexOrThrow("_id")) * 1234 % 9999));
            track.setTrackId(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
            // TrackName goes into the item's date field. subtitle is parsed as epoch milliseconds
            // and goes into its start date.
            track.setDate(cursor.getString(cursor.getColumnIndexOrThrow("TrackName")));
            String createTime = cursor.getString(cursor.getColumnIndexOrThrow("subtitle"));
            Date resultdate = new Date(Long.parseLong(createTime));
            // Uses the same date-format choice as fillTrackDetails. A DATE_FORMAT pattern that
            // SimpleDateFormat rejects would throw IllegalArgumentException.
            String myFormat = android.provider.Settings.System.getString(context.getContentResolver(), android.provider.Settings.System.DATE_FORMAT);
            if (TextUtils.isEmpty(myFormat)) {
                java.text.DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(context);
                String date = dateFormat.format(resultdate);
                track.setStartDate(date);
            } else {
                java.text.DateFormat dateFormat = new SimpleDateFormat(myFormat);
                String date = dateFormat.format(resultdate);
                track.setStartDate(date);
            }

            tracks.add(track);

        }
        cursor.close();


        // Closed before fillTrackDetails runs, since that method opens its own handle.
        db.close();

        return fillTrackDetails(tracks);
    }

    /**
     * Reads every point of the track but returns only the first in query order, using the same
     * field mapping as getTrackPoints. A track with no points makes get(0) throw
     * IndexOutOfBoundsException.
     */
    public GpsFix getFirstPoint(int id) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] projection = {

                "_id",
                "lat",
                "long",
                "pointspeed",
                "pointdirection",
                "pointtime",
                "pointdistance",
                "pointelevation",
                "pointreason"
        };

        Cursor cursor = db.query("PointsTable",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                "trackid = ?", new String[]{id + ""},  // The columns for the WHERE clause  and arguments
                null,           // don't group the rows
                null,            // don't filter by row groups
                null              // The sort order
        );

        List<GpsFix> points = new ArrayList<>();
        while (cursor.moveToNext()) {

            GpsFix point = new GpsFix();
            point.setDuration(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("_id"))));
            point.setLatitude(Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("lat"))));
            point.setLongitude(Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("long"))));
            point.setAccuracy(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("pointdirection"))));
            point.setSpeed(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("pointspeed"))));
            point.setAddress(cursor.getString(cursor.getColumnIndexOrThrow("pointreason")));
            point.setDistance(Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("pointdistance"))));
            point.setTime(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("pointtime"))));
            point.setTotalDistance(Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("pointelevation"))));
            points.add(point);

        }
        cursor.close();
        db.close();
        return points.get(0);
    }

    /**
     * Does the same load as getFirstPoint but returns the final row. With no points, size() - 1 is
     * -1 and get throws.
     */
    public GpsFix getLastPoint(int id) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] projection = {

                "_id",
                "lat",
                "long",
                "pointspeed",
                "pointdirection",
                "pointtime",
                "pointdistance",
                "pointelevation",
                "pointreason"
        };

        Cursor cursor = db.query("PointsTable",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                "trackid = ?", new String[]{id + ""},  // The columns for the WHERE clause  and arguments
                null,           // don't group the rows
                null,            // don't filter by row groups
                null              // The sort order
        );

        List<GpsFix> points = new ArrayList<>();
        while (cursor.moveToNext()) {

            GpsFix point = new GpsFix();
            point.setDuration(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("_id"))));
            point.setLatitude(Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("lat"))));
            point.setLongitude(Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("long"))));
            point.setAccuracy(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("pointdirection"))));
            point.setSpeed(Float.parseFloat(cursor.getString(cursor.getColumnIndexOrThrow("pointspeed"))));
            point.setAddress(cursor.getString(cursor.getColumnIndexOrThrow("pointreason")));
            point.setDistance(Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("pointdistance"))));
            point.setTime(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("pointtime"))));
            point.setTotalDistance(Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("pointelevation"))));
            points.add(point);

        }
        cursor.close();
        db.close();
        return points.get(points.size() - 1);
    }

    /**
     * Returns the track's subtitle parsed as epoch milliseconds, or 0 for an unknown id. "_ID"
     * matches the _id column because SQLite column names are case-insensitive.
     */
    public long getTrackStartTime(int id) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] projection = {

                "subtitle"
        };

        Cursor cursor = db.query("TrackTable",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                "_ID = ?", new String[]{id + ""},  // The columns for the WHERE clause  and arguments
                null,           // don't group the rows
                null,            // don't filter by row groups
                null              // The sort order
        );

        long startTime = 0;
        while (cursor.moveToNext()) {

            startTime = Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("subtitle")));
        }
        cursor.close();
        db.close();
        return startTime;
    }

    /**
     * Returns one pointdistance value per point of the track, in query order, or an empty list
     * when the track has no points.
     */
    public List<Double> getPointDistances(int id) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] projection = {

                "pointdistance"
        };

        Cursor cursor = db.query("PointsTable",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                "trackid = ?", new String[]{id + ""},  // The columns for the WHERE clause  and arguments
                null,           // don't group the rows
                null,            // don't filter by row groups
                null              // The sort order
        );

        List<Double> distances = new ArrayList<>();
        while (cursor.moveToNext()) {


            distances.add(Double.parseDouble(cursor.getString(cursor.getColumnIndexOrThrow("pointdistance"))));
        }

        cursor.close();
        db.close();
        return distances;
    }

    /**
     * Returns "" for an unknown id. The loop keeps the last matching row, but _id is the primary
     * key, so at most one row matches.
     */
    public String getTrackName(Integer id) {

        SQLiteDatabase db = dbHelper.getWritableDatabase();

        String[] projection = {

                "TrackName"
        };


        Cursor cursor = db.query("TrackTable",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                "_id = ?", new String[]{String.valueOf(id) + ""},  // The columns for the WHERE clause  and arguments
                null,           // don't group the rows
                null,            // don't filter by row groups
                null              // The sort order
        );

        String title = "";
        while (cursor.moveToNext()) {

            title = cursor.getString(cursor.getColumnIndexOrThrow("TrackName"));

        }
        cursor.close();
        db.close();
        return title;
    }

    /**
     * Builds one TimeRecord per waitingtimeTable row of the track. startpointid and endpointid are
     * each used twice: resolved through getPointTime into start and end times (0 if the point row
     * is gone), and stored raw into lastTime and elapsedTime.
     */
    public List<TimeRecord> getWaitingTimes(long id) {

        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String[] projection = {

                "startpointid",
                "endpointid"
        };

        Cursor cursor = db.query("waitingtimeTable",   // The table to query
                projection,             // The array of columns to return (pass null to get all)
                "trackid = ?", new String[]{id + ""},  // The columns for the WHERE clause  and arguments
                null,           // don't group the rows
                null,            // don't filter by row groups
                null              // The sort order
        );


        List<TimeRecord> timeRecords = new ArrayList<>();
        while (cursor.moveToNext()) {

            TimeRecord record = new TimeRecord();
            // Each getPointTime call runs its own query, so every waiting row costs two extra
            // lookups.
            record.setStartTime(getPointTime(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("startpointid")))));

            record.setLastTime(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("startpointid"))));

            record.setEndTime(getPointTime(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("endpointid")))));

            record.setElapsedTime(Long.parseLong(cursor.getString(cursor.getColumnIndexOrThrow("endpointid"))));


            timeRecords.add(record);
        }

        cursor.close();
        db.close();
        return timeRecords;
    }


}
