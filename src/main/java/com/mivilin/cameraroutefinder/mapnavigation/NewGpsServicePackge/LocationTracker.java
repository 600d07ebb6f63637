/*
 * Decides which incoming GPS fixes become stored track markers, and broadcasts each one.
 * onLocationUpdate is the entry point. It drops fixes while the device has been slow for under two
 * minutes. It keeps a fix only after the current interval has passed or when the heading turns by
 * more than 80 degrees, and otherwise logs a debug point. Kept fixes are written through TrackDao,
 * broadcast as intents, and fed to classifyMode, whose mode picks the next interval. Slow fixes
 * close to the previous marker count as a break: advanceBreakInterval lengthens the interval,
 * breakLog holds the latest break fix, and leaving the break stores that fix with a waiting-time
 * link.
 */
package com.mivilin.cameraroutefinder.mapnavigation.NewGpsServicePackge;

import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.mivilin.cameraroutefinder.mapnavigation.database.TrackDao;
import com.google.android.gms.maps.model.LatLng;

import java.text.NumberFormat;
import java.util.Locale;

public class LocationTracker {
    /**
     * Coordinates of the last stored marker; null until the first marker is stored.
     */
    public Double latitude = null;
    public Double longitude = null;
    String timeString, altitudeText, angleText, speedText = null;
    /**
     * Origin for the next marker's bearing and distance: the first fix at first, then the marker
     * stored before the current one.
     */
    public Double prevLatitude = null;
    public Double prevLongitude = null;
    boolean firstFix = true;
    /**
     * Minimum time between regular markers; set from the mode after each marker and lengthened
     * during breaks.
     */
    long intervalMs = 20000L;
    /**
     * Movement class from classifyMode (111, 222, 333 or 444), sent with each broadcast.
     */
    int mode = 111;

    // 4. Flag to indicate if we are in a "break" state
    boolean onBreak = false;
    /**
     * Row id of the marker inserted when a break began; paired with the break's end point in
     * insertWaitingTime.
     */
    long breakId = 0;
    /**
     * Last accepted fix, including fixes kept only as debug points; start point of the heading
     * bearing.
     */
    LatLng lastPoint;
    double distanceKm;
    boolean angleChanged = false;
    long lastMarkerTime = System.currentTimeMillis();
    /**
     * Start of the current slow stretch, zero while moving; it begins at construction time, so
     * early slow fixes count from then.
     */
    long stillSinceTime = System.currentTimeMillis();
    String statusReason = "no reason";
    float angle = 0f;
    Context context;
    NumberFormat formatter;
    boolean stopped = false;
    /**
     * Set once a slow stretch passes two minutes; makes the next marker skip break handling.
     */
    boolean breakPending = false;
    /**
     * Snapshot of the newest break fix; altitude goes in the total-distance slot and the bearing
     * in the accuracy slot, and both are read back from the same slots.
     */
    GpsFix breakLog;
    /**
     * Interval used while on a break; any value other than 20000 marks a break in progress.
     */
    long breakIntervalMs = 20000;
    /**
     * Ring of the last three values passed to classifyMode, written at the slot angleStep points
     * to.
     */
    float[] recentAngles = new float[3];
    int angleStep = 0;
    boolean hasFirst = false;
    boolean hasSecond = false;
    boolean hasThird = false;
    // Average computed by the previous classifyMode call
    float lastAverage = 0f;
    public LocationTracker(Context mContext){
        context = mContext;
        breakLog = new GpsFix();
        formatter = NumberFormat.getInstance(Locale.ENGLISH);
        formatter.setMaximumFractionDigits(2);
    }
    /**
     * Averages up to the last three inputs and maps the average to a mode. The has flags never
     * clear, so after three calls every average covers three values. Example: inputs 60, 90, 120
     * average 90, giving mode 444. Below 50 the average is taken as a percentage of the previous
     * one: previous 40 and current 10 give 25 percent, mode 111; current 30 gives 75 percent, mode
     * 222.
     */
    public int classifyMode(float newAngle) {

// --- Step-wise angle update ---
        switch (angleStep) {
            case 0:
                recentAngles[0] = newAngle;
                angleStep = 1;
                hasFirst = true;
                break;

            case 1:
                recentAngles[1] = newAngle;
                angleStep = 2;
                hasSecond = true;
                break;

            case 2:
                recentAngles[2] = newAngle;
                angleStep = 0;
                hasThird = true;
                break;
        }

// --- Compute moving average using hasFirst / hasSecond / hasThird ---
        float avg = 0f;

// Case 1: Only first value
        if (hasFirst && !hasSecond && !hasThird) {
            avg = recentAngles[0];
        }

// Case 2: First + Second
        else if (hasFirst && hasSecond && !hasThird) {
            avg = (recentAngles[0] + recentAngles[1]) / 2f;
        }

// Case 3: First + Second + Third
        else if (hasFirst && hasSecond && hasThird) {
            avg = (recentAngles[0] + recentAngles[1] + recentAngles[2]) / 3f;
        }

        int newMode = 111;
        if (avg >= 100f) {
            newMode = 333;
        }else if(avg>=80f && avg<100f){
            newMode = 444;
        } else if (avg>=50f && avg<80f) {
            newMode = 111;
        } else if (avg < 50f) {
            float diffPerc = (avg * 100f) / lastAverage;
            if (diffPerc < 50f) {
                newMode = 111;
            }else{
                newMode = 222;
            }
        }
        lastAverage = avg;
        return newMode;
    }
    /**
     * Steps the break interval through 20, 40, 60, 80 and 100 seconds; from 100 seconds or any
     * other value it becomes the current time modulo 100000, a value from 0 to 99999 ms.
     */
    public long advanceBreakInterval() {
        if (breakIntervalMs == 20000) {
            breakIntervalMs = 40000;

        } else if (breakIntervalMs == 40000) {
            breakIntervalMs = 60000;

        } else if (breakIntervalMs == 60000) {
            breakIntervalMs = 80000;

        } else if (breakIntervalMs == 80000) {
            breakIntervalMs = 100000;

        } else {
            breakIntervalMs = System.currentTimeMillis() % 100000;

        }

        return breakIntervalMs;
    }

    /**
     * Handles one fix; speed is a decimal string parsed as a float, while currentLocation supplies
     * altitude, distance and the speed used for the stillness test. It stores nothing for slow
     * fixes within two minutes, while stopped, and for break fixes after the first; it stores only
     * a debug point for small turns inside the interval.
     */
    public void onLocationUpdate(boolean isServiceStarted, int trackId, double lati, double longi,
                                 String speed, Location currentLocation, TrackDao trackDao) {
        statusReason = "no reason";
        // The first fix is always stored and becomes the origin for later bearings.
        if (firstFix) {
            // First marker
            prevLatitude = lati;
            prevLongitude = longi;

            lastPoint = new LatLng(lati, longi);
            statusReason = "first marker";
            angle = 0f;
        } else {


            // Location speed is in metres per second. Slow fixes are dropped until two minutes
            // after stillSinceTime; then stopped and breakPending are set once and that fix goes
            // on to be stored. Later slow fixes are dropped until speed reaches 5 again.
            if (currentLocation.getSpeed() < 5f) {
                if (stillSinceTime != 0) {
                    long timme = System.currentTimeMillis() - stillSinceTime;
                    if (timme < 120000) return;
                    if (stopped) return;
                    if (!stopped) {
                        stopped = true;
                        breakPending = true;

                    }

                } else {
                    // Begins timing a slow stretch; this fix still goes on to the checks below.
                    stillSinceTime = System.currentTimeMillis();
                }
            } else {
                stillSinceTime = 0;
                stopped = false;
            }


            {
                // Bearing from the previous accepted fix, in degrees from -180 to 180, used for
                // the turn test and broadcastAngle.
                angle = bearingBetween(lastPoint.latitude, lastPoint.longitude, lati, longi);
                lastPoint = new LatLng(lati, longi);
                // latitude and longitude still hold the last stored marker here, so prev becomes
                // that marker before they are overwritten below.
                prevLatitude = latitude;
                prevLongitude = longitude;
            }


            // Regular mark is taken after the interval in case no sharp turns are made
            if (System.currentTimeMillis() - lastMarkerTime < intervalMs) {
                // 5. We will save a marker when angle changes abruptly
                // First, get a angle

                float prevAngle = Float.parseFloat(angleText);
                // angleText holds the last stored marker's bearing; for example, previous -170 and
                // current 170 differ by 20 degrees, so the fix becomes a debug point.
                double diff = angleDifference(prevAngle, angle);

                if (diff > 80) {
                    // Means there is abrupt changes in angle
                    angleChanged = true;

                    statusReason = "angle change by " + String.format("%.3f", diff);
                } else {
                    trackDao.insertDebugPoint(trackId, lati + "", longi + "", speed, "", System.currentTimeMillis() + "", angle + "", "", "getCurrentPoint Angle " + angle + "\n" + "Prev Angle " + prevAngle + "\n" + "Difference " + diff);

                    return;
                }

            } else {
                // Interval elapsed, so a regular marker is stored whatever the turn.
                statusReason = "regular marker after " + intervalMs / 1000 + " sec";
            }
        }



        // From here on the fix is stored as a marker.
        lastMarkerTime = System.currentTimeMillis();

        latitude = lati;
        longitude = longi;
        speedText = speed;
        timeString = System.currentTimeMillis() + "";

        altitudeText = toFeet(currentLocation.getAltitude()) + "";
        // Marker bearing runs from the previous marker to this one, unlike angle, which runs from
        // the last accepted fix.
        angleText = bearingBetween(prevLatitude, prevLongitude, latitude, longitude) + "";
        Location prevLocation = new Location("");
        prevLocation.setLatitude(prevLatitude);
        prevLocation.setLongitude(prevLongitude);
        // distanceTo gives metres, scaled here to kilometres: 25 m becomes 0.025.
        double dist = currentLocation.distanceTo(prevLocation) * 0.001;
        distanceKm = dist;


        // Skipped on the first marker and on the marker that ends a two-minute stop.
        if (!firstFix && !breakPending) {
            {
                // 6. Check if we are in a “break” scenario
                float spd = Float.parseFloat(speedText);
                // A break means a speed string below 5 and under 30 m (0.03 km) from the previous
                // marker.
                boolean isBreak = (spd < 5f && dist < 0.03);

                if (isBreak) {
                    // Entering or continuing a break
                    // If the break interval is still 20s this is the first loop of the break, so it becomes 40s
                    // Otherwise the interval is increased by 20s every time we get a marker
                    intervalMs = advanceBreakInterval();
                    breakLog.setLatitude(lati);
                    breakLog.setLongitude(longi);
                    breakLog.setAccuracy(Float.parseFloat(angleText));
                    breakLog.setSpeed(Float.parseFloat(speedText));
                    breakLog.setDistance(distanceKm);
                    breakLog.setTime(Long.parseLong(timeString));
                    breakLog.setTotalDistance(Double.parseDouble(altitudeText));

                    // Only the first break fix is stored and broadcast, with speed sent as 0;
                    // later break fixes just refresh breakLog.
                    if (!onBreak) {
                        onBreak = true;
                        broadcastLocation(isServiceStarted, lati, longi, "0", timeString, altitudeText, angleText, mode);

                        statusReason += "\n Break time start";
                        // insert break point
                        breakId = trackDao.insertPoint(trackId, lati + "", longi + "", speed, altitudeText, timeString, angleText, dist + "", statusReason);
                    }

                    // Break fixes skip the regular insert, the mode update and the angleChanged
                    // reset.
                    return;
                } else {
                    // 7. We have left a break (or we were never in one).

                    if (breakIntervalMs != 20000 && !angleChanged) {
                        // Reset to 20 second interval
                        breakIntervalMs = 20000;
                        // A break ends only on a fix without a sharp turn. The end point stored is
                        // the last break snapshot, not this fix, which is still stored below.
                        onBreak = false;
                        statusReason += "\n Break time just over";
                        // insert final point
                        long pointId = trackDao.insertPoint(trackId, breakLog.getLatitude() + "", breakLog.getLongitude() + "", breakLog.getSpeed() + "", breakLog.getTotalDistance() + "", breakLog.getTime() + "", breakLog.getAccuracy() + "", breakLog.getDistance() + "", statusReason);
                        // insert waiting point as well
                        trackDao.insertWaitingTime(trackId, breakId, pointId);
                    }
                }
            }

        }
        // Clears the stop flag so the next marker resumes break checks.
        breakPending = false;


        // Outside breaks every marker overwrites breakId; during a break the early return keeps
        // the break-start id.
        breakId = trackDao.insertPoint(trackId, lati + "", longi + "", speedText, altitudeText, timeString, angleText, dist + "", statusReason);


        broadcastLocation(isServiceStarted, lati, longi, speedText, timeString, altitudeText, angleText, mode);
        // classifyMode is fed the speed string, not a bearing, and the result sets the next
        // interval: 20 s for 111 and 222, 30 s for 444, 60 s for 333.
        int newMode = classifyMode(Float.parseFloat(speedText));
        mode = newMode;
        switch (mode) {
            case 111: intervalMs = 20000L; break;
            case 222: intervalMs = 20000L; break;
            case 333: intervalMs = 60000L; break;
            case 444: intervalMs = 30000L; break;
        }

        angleChanged = false;
        firstFix = false;
    }
    /**
     * Sends location_update_new only when the service is started. A speed above 200 also sets
     * changemode and commits mode high_speed to the Settings preferences synchronously. The angle
     * broadcast afterwards uses the field angle, not the angleText argument.
     */
    void broadcastLocation(boolean isServiceStarted,double lati,double longi,String speed,String timeString,String altitudeText,String angleText,int mode){
        if(!isServiceStarted) return;
        Intent intent = new Intent("location_update_new");
        intent.putExtra("longi", longi);
        intent.putExtra("lati", lati);
        intent.putExtra("speed", speed);
        intent.putExtra("elevation", altitudeText);
        intent.putExtra("time", timeString);
        intent.putExtra("direction", angleText);
        intent.putExtra("mode", mode);
        if (Double.parseDouble(speed) > 200) {
            intent.putExtra("changemode", true);
            context.getSharedPreferences(
                            "Settings",
                            Context.MODE_PRIVATE)
                    .edit()
                    .putString(
                            "mode",
                            "high_speed")
                    .commit();

        } else {
            intent.putExtra("changemode", false);
        }
        context.sendBroadcast(intent);
        broadcastAngle(angle);
    }
    /**
     * Smallest angle between two bearings, 0 to 180 degrees. Negative inputs get 360 added once,
     * which covers the -180 to 180 output of bearingBetween. Example: 10 and -10 become 10 and
     * 350, diff 340, then 360 - 340 = 20.
     */
    public double angleDifference(double a, double b) {
        // Convert to range 0–360
        if (a < 0) a += 360;
        if (b < 0) b += 360;

        double diff = b - a;

        // Adjust to smallest angle difference (on circle)
        if (diff < 0) diff = -diff;         // absolute
        if (diff > 180) diff = 360 - diff;        // shortest path

        return diff;
    }

    /**
     * Initial great-circle bearing from point 1 to point 2 via atan2, in degrees from -180 to 180,
     * with 0 north and 90 east; from 0,0 to 0,1 gives 90.
     */
    public float bearingBetween(double lat1, double lon1, double lat2, double lon2) {
        // Convert to radians
        double φ1 = Math.toRadians(lat1);
        double φ2 = Math.toRadians(lat2);
        double Δφ = Math.toRadians(lat2 - lat1);
        double Δλ = Math.toRadians(lon2 - lon1);

        // Haversine
        double a = Math.sin(Δφ / 2) * Math.sin(Δφ / 2) +
                Math.cos(φ1) * Math.cos(φ2) * Math.sin(Δλ / 2) * Math.sin(Δλ / 2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        // Bearing calculation
        double y = Math.sin(Δλ) * Math.cos(φ2);
        double x = Math.cos(φ1) * Math.sin(φ2) -
                Math.sin(φ1) * Math.cos(φ2) * Math.cos(Δλ);
        double bearing = Math.atan2(y, x);

        return (float) Math.toDegrees(bearing);
    }

    /**
     * Broadcasts the heading as a double extra, with no service-started check.
     */
    void broadcastAngle(double ang) {
        Intent intent = new Intent("location_angle_update");
        intent.putExtra("angle", ang);
        context.sendBroadcast(intent);
    }

    /**
     * Metres to feet at 3.281, rounded to two decimals: 10 m gives 32.81.
     */
    public double toFeet(double meters) {
        double feet = meters * 3.281;
        return Math.round(feet * 100.0) / 100.0;
    }

    /**
     * Same setup as the one-argument constructor; flag is not read.
     */
    public LocationTracker(Context mContext, boolean flag){
        context = mContext;
        breakLog = new GpsFix();
        formatter = NumberFormat.getInstance(Locale.ENGLISH);
        formatter.setMaximumFractionDigits(2);
    }

}
