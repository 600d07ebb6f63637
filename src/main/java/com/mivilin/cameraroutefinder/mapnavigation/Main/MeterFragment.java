/*
 * Drives an instrument panel that turns GPS fixes into a speedometer needle and altitude readings,
 * compass headings into a rotating dial, and a weather lookup into temperature, sun times and an
 * icon. A once-per-second clock runs alongside and can also refresh track statistics. The fragment
 * serves one of two hosts: the maps activity, whose constructors set mapsMode and pass the track
 * name, start time and optional statistics, or the home screen activity; host-specific steps
 * choose their branch from mapsMode. onCreate reads the Settings preferences and starts the
 * weather fetch; onCreateView binds the views and sets up the dials. onResume starts the clock
 * thread, compass listening and GPS updates, and onPause stops them and saves the static
 * SpeedMonitor as JSON. Work from other threads reaches the views only through the handler or the
 * host's runOnUiThread.
 */
package com.mivilin.cameraroutefinder.mapnavigation.Main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.SensorManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mivilin.cameraroutefinder.mapnavigation.R;
import com.mivilin.cameraroutefinder.mapnavigation.SpeedMeter.SpeedMonitor;
import com.mivilin.cameraroutefinder.mapnavigation.StartTracking.MapsActivityForMaps;
import com.mivilin.cameraroutefinder.mapnavigation.o.CompassListener;
import com.mivilin.cameraroutefinder.mapnavigation.o.DirectionNames;
import com.mivilin.cameraroutefinder.mapnavigation.n.CityPreferences;
import com.mivilin.cameraroutefinder.mapnavigation.n.WeatherFetcher;
import com.google.gson.Gson;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

import dialogs.styled.base.InfoDialog;
import dialogs.styled.base.StandardDialog;

/**
 * Lint's ValidFragment check is suppressed because the constructors take the host activity and
 * track data directly instead of an arguments bundle.
 */
@SuppressLint("ValidFragment")
public class MeterFragment extends Fragment implements LocationListener, GpsStatus.Listener {
    /**
     * Used only for the warning logged when the device has no GPS provider.
     */
    private static final String TAG = "MainActivity";
    private ImageView compassDial;
    private TextView compassReading;
    private ImageView pinImage;
    TextView speedReading;
    TextView speedUnitReading, altitudeReading, altitudeMinReading, altitudeStartReading, altitudeHourReading;
    LinearLayout altitudeRightLayout;
    TextView clockView;
    ImageView speedometerImage;
    private LocationManager locationManager;
    private CompassListener compassSensor;
    private DirectionNames compassFormatter;
    /**
     * Heading the dial was last rotated to. rotateCompassDial negates it and uses it as the start
     * angle of the next animation.
     */
    private float compassDegree;
    /**
     * Static, so every instance of the fragment shares it. onPause serializes it to the default
     * preferences under "data", and onResume may replace it from there.
     */
    private static SpeedMonitor savedSpeedTracker;
    private SharedPreferences preferences;
    TextView trackingDetail;
    /**
     * metersEnabled is true only with the constructor that takes statistics, and it decides
     * whether the clock thread rewrites the track details. mapsMode is true for both maps-activity
     * constructors and selects mapsActivity over homeActivity.
     */
    Boolean metersEnabled = false, mapsMode = false;
    MapsActivityForMaps mapsActivity;
    HomeScreenActivity homeActivity;
    LinearLayout metersLayout;
    String trackName, trackLabel;
    NumberFormat numberFormat;
    boolean metersSelected;
    TextView temperatureField, cityField, sunTimings, weatherIcon;
    /**
     * The first clock tick after construction takes the branch where this is false, and that tick
     * sets it to true.
     */
    Boolean distanceHintShown = false;
    int trackId;
    View rootView;
    SharedPreferences settings;
    /**
     * Gate checked by onHeadingChanged. It is set true only at the end of onResume once fine
     * location permission is granted, and false again in onPause and when the panel is closed.
     */
    boolean compassRotating = false;
    /**
     * Compared against "km/h", "mi/h" and "knots" when converting speeds, and against "mi/h" when
     * choosing the distance unit.
     */
    public String speedUnit = "km/h";
    /**
     * Expected values are walking, cycle, low_speed, high_speed, flying and boat. The value picks
     * both the dial drawable and the needle scale in updateSpeed.
     */
    public String travelMode = "low_speed";
    ImageView speedometerNeedle;
    TextView trackingInfoHeading, infoTitle;
    LinearLayout trackDetailLayout;
    /**
     * Guards every call on compassSensor, since checkCompassSensor creates the sensor only when
     * the device reports a compass.
     */
    Boolean hasCompass = true;
    /**
     * "fahrenheit" and "kelvin" convert the fetched temperature; any other value shows it as
     * Celsius.
     */
    public String temperatureUnit ="celsius";
    /**
     * Current needle rotation in degrees, used as the start angle of the next animation. -120 is
     * the zero mark; starting at -130 makes initSpeedometer's first animation sweep the needle up
     * to zero.
     */
    float needleAngle = -130;
    /**
     * Last rounded speed shown. A fix with the same rounded value skips the text update and the
     * needle animation.
     */
    Double lastSpeed = 0.0;
    /**
     * Track statistics, set by the first constructor and refreshed by updateTrackDetail.
     */
    double totalDistance, averageSpeed, maxSpeed;
    long trackDuration = 0;
    Thread clockThread;
    /**
     * Start of the track in epoch milliseconds. The clock thread and updateTrackDetail derive the
     * elapsed time from it.
     */
    long trackStartTime;
    private SpeedMonitor.SpeedListener speedListener;

    /**
     * Maps-mode panel with known statistics. metersEnabled lets the clock thread rewrite the
     * details each second.
     */
    public MeterFragment(MapsActivityForMaps mapsActivity, long trackStartTime, String trackName, String trackLabel, double totalDistance, double averageSpeed, double maxSpeed) {
        this.mapsActivity = mapsActivity;
        this.trackLabel = trackLabel;
        this.trackStartTime = trackStartTime;
        this.trackName = trackName;
        this.totalDistance = totalDistance;
        this.averageSpeed = averageSpeed;
        this.maxSpeed = maxSpeed;
        metersEnabled = true;
        mapsMode = true;
    }
    /**
     * Maps-mode panel without statistics. onCreateView shows zeros in the details, and the clock
     * thread leaves them alone.
     */
    public MeterFragment(MapsActivityForMaps mapsActivity, long trackStartTime, String trackName, String trackLabel) {
        this.mapsActivity = mapsActivity;
        this.trackName = trackName;
        this.trackStartTime = trackStartTime;
        this.trackLabel = trackLabel;
        metersEnabled = false;
        mapsMode = true;
    }

    /**
     * Home-screen panel. mapsMode stays false, so the clock, altitude and close paths all use
     * homeActivity.
     */
    public MeterFragment(HomeScreenActivity homeActivity) {
        this.homeActivity = homeActivity;
    }
    /**
     * Created during construction, so it posts to the looper of the thread that builds the
     * fragment. fetchWeather relies on that to run showWeather on the UI thread.
     */
    Handler handler = new Handler();

    /**
     * Runs WeatherFetcher on a new thread because it does network work. A null result is only
     * logged and leaves the weather views unchanged; a JSON result is posted through the handler
     * so showWeather touches views on the UI thread.
     */
    private void fetchWeather( String city) {

        Log.i("MeterCityFragment", city);
        final String cityy = city;
        new Thread() {
            public void run() {
                final JSONObject json = WeatherFetcher.fetchWeather(getActivity(), cityy);
                if (json == null) {
                    Log.d("weather", "Null json");

                } else {
                    Log.d("weather", "found json");
                    handler.post(new Runnable() {
                        public void run() {

                            showWeather(json);
                        }
                    });
                }
            }
        }.start();
    }
    /**
     * Turns the dial by the negated heading, so the dial rotates against the device and keeps its
     * marks aligned with the compass. Example: a heading going from 10 to 40 animates the dial
     * from -10 to -40 degrees about its centre over 100 ms. setFillAfter keeps the final angle,
     * because the animation alone does not change the view's rotation.
     */
    private void rotateCompassDial(float newDegree) {
        RotateAnimation ra = new RotateAnimation(-compassDegree,
                -newDegree, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // Stored only after the animation is built, because the constructor above needs the
        // previous heading as its start angle.
        compassDegree = newDegree;
        ra.setInterpolator(new LinearInterpolator());
        ra.setDuration(100);
        ra.setRepeatCount(0);
        ra.setFillAfter(true);
        compassDial.startAnimation(ra);
    }

    private void updateCompassReading(float newDegree) {
        String directionName = compassFormatter.getDirectionLabel(newDegree);
        compassReading.setText(directionName);
    }

    /**
     * Formats in the 12-hour "h:mm a" pattern of the default locale, for example 6:05 AM in an
     * English locale.
     */
    public static String formatTime(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
        return sdf.format(date);
    }

    /**
     * Wraps the heading callback so it runs on the UI thread, where the dial and text may be
     * changed. The pitch value is dropped.
     */
    private CompassListener.OrientationCallback createCompassListener() {
        return new CompassListener.OrientationCallback() {
            @Override
            public void onHeadingChanged(final float heading, float pitch) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        MeterFragment.this.onHeadingChanged(heading);
                    }
                });
            }
        };
    }
    /**
     * Starts at construction time, so the first heading is drawn only once 600 ms have passed
     * since then.
     */
    long lastCompassUpdate = System.currentTimeMillis();

    /**
     * Converts metres to feet with a factor of 3.281, rounded to two decimals: 100 m gives 328.1.
     * Callers cast the result to int, so 10.5 m (34.45 ft) is shown as 34.
     */
    private double metersToFeet(double altitude){
        return   Math.round(altitude*3.281*100.0)/100.0;
    }
    /**
     * Reads name, sys.country, sys.sunrise, sys.sunset, dt, weather[0].description and id, and
     * main.humidity, pressure and temp. The sun times are in seconds and are multiplied by 1000 to
     * get milliseconds for Date. A missing field throws into the catch, and only the views set
     * before that point keep their new text.
     */
    private void showWeather(JSONObject result) {
        try {

            Log.d("weather", "redering weather" + result.toString());
            String city_text = result.getString("name").toUpperCase(Locale.US) + ", " + result.getJSONObject("sys").getString("country");
            Log.i("City", city_text);
            JSONObject details = result.getJSONArray("weather").getJSONObject(0);
            JSONObject main = result.getJSONObject("main");
            String temp = "";
            // Four lines: upper-cased city and country, upper-cased description, humidity with a
            // percent sign, and pressure in hPa.
            String detailsTxt = (result.getString("name").toUpperCase(Locale.US) + ", " + result.getJSONObject("sys").getString("country") + "\n" + details.getString("description").toUpperCase(Locale.US) + "\n" + getResources().getString(R.string.Humidity) + main.getString("humidity") + "%" + "\n" + getResources().getString(R.string.Pressure) + main.getString("pressure") + " hPa");
            cityField.setText(detailsTxt);
            String sun_timings = getResources().getString(R.string.Sunrise) + formatTime(new Date(result.getJSONObject("sys").getLong("sunrise") * 1000)) + "\n" + getResources().getString(R.string.Sunset) + formatTime(new Date(result.getJSONObject("sys").getLong("sunset") * 1000));
            sunTimings.setText(sun_timings);
            // getInt truncates a fractional temperature, so 21.7 becomes 21. The else branch shows
            // the value unchanged as °C, so the code treats it as Celsius.
            int t = main.getInt("temp");
            if (temperatureUnit.equals("fahrenheit")) {
                // Integer arithmetic truncates at each step. For 21: 21*9 = 189, 189/5 = 37, 37+32
                // = 69 °F, where the exact value is 69.8.
                int tempe = (t * 9 / 5) + 32;
                temp = String.valueOf(Integer.parseInt(String.valueOf(tempe)) + "°F");
                SpannableString styledTemperature = new SpannableString(temp);
                styledTemperature.setSpan(new RelativeSizeSpan(2f), 0, temp.length(), 0);
                temperatureField.setText(styledTemperature);
                Log.i("Unit", " temperature_unit " + temperatureUnit);
            } else if (temperatureUnit.equals("kelvin")) {
                // Adds a whole 273, so 21 is shown as 294K.
                int tempe = t + 273;

                temp = String.valueOf(Integer.parseInt(String.valueOf(tempe)) + "K");
                SpannableString styledTemperature = new SpannableString(temp);
                styledTemperature.setSpan(new RelativeSizeSpan(2f), 0, temp.length(), 0);
                temperatureField.setText(styledTemperature);
            } else {

                temp = String.valueOf(t + "°C");
                SpannableString styledTemperature = new SpannableString(temp);
                styledTemperature.setSpan(new RelativeSizeSpan(2f), 0, temp.length(), 0);
                temperatureField.setText(styledTemperature);
                Log.i("Unit", " temperature_unit " + temperatureUnit);
            }
            DateFormat df = DateFormat.getDateTimeInstance();
            String updatedOn = df.format(new Date(result.getLong("dt") * 1000));
            // The condition id and the sun times, already in milliseconds, decide the glyph that
            // is shown in the weather font.
            showWeatherIcon(details.getInt("id"), result.getJSONObject("sys").getLong("sunrise") * 1000, result.getJSONObject("sys").getLong("sunset") * 1000);
        } catch (Exception e) {
            Log.e("SimpleWeather", "One or more fields not found in the JSON data");
            Log.e("SimpleWeather", e.toString());
            e.printStackTrace();
            Log.d("weather", "redering weather error" + e.getMessage());
        }
    }

    /**
     * Binds the altitude views and shows "Searching.." and NA until updateAltitude has data. The
     * start reading keeps its layout text here.
     */
    private void initAltitudeViews() {
        altitudeRightLayout = (LinearLayout) rootView.findViewById(R.id.altiRightLayout);
        altitudeMinReading = (TextView) rootView.findViewById(R.id.meter_height_reading_min);
        altitudeHourReading = (TextView) rootView.findViewById(R.id.meter_height_reading_hour);
        altitudeStartReading = (TextView) rootView.findViewById(R.id.meter_height_reading_start);
        altitudeReading = (TextView) rootView.findViewById(R.id.meter_height_reading);
        altitudeReading.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/meter_screen_bold.ttf"));
        altitudeReading.setText(getResources().getString(R.string.Searching) + "..");
        altitudeMinReading.setText("NA");
        altitudeHourReading.setText("NA");
    }

    /**
     * Without a compass feature, the dial, pin and reading are hidden, and hasCompass is set false
     * so the lifecycle methods skip compassSensor. Otherwise startCompass creates the sensor
     * wrapper; listening begins in onStart and onResume.
     */
    private void checkCompassSensor() {
        PackageManager PM = getActivity().getPackageManager();
        if (!PM.hasSystemFeature(PackageManager.FEATURE_SENSOR_COMPASS)) {
            hasCompass = false;
            compassDial.setVisibility(View.INVISIBLE);
            pinImage.setVisibility(View.INVISIBLE);
            compassReading.setVisibility(View.INVISIBLE);
        } else {
            compassDial.setVisibility(View.VISIBLE);
            compassReading.setVisibility(View.VISIBLE);
            SensorManager accelerometerSensorManager = (SensorManager) getActivity()
                    .getSystemService(Context.SENSOR_SERVICE);
            startCompass();
            hasCompass = true;
        }
    }

    /**
     * Code 800 picks the day glyph when the current time lies in [sunrise, sunset) and the night
     * glyph otherwise. Other codes are grouped by hundreds: 2 thunder, 3 drizzle, 5 rain, 6 snow,
     * 7 fog, 8 cloud. For example 521/100 = 5 gives rain, and 801 gives cloud. A group not listed
     * leaves the text empty.
     */
    private void showWeatherIcon(int id, long sunrise, long sunset) {
        String icon = "";
        if (id == 800) {
            long currentTime = new Date().getTime();
            if (currentTime >= sunrise && currentTime < sunset) {
                icon = getActivity().getString(R.string.weather_sunny);
            } else {
                icon = getActivity().getString(R.string.weather_clear_night);
            }
        } else {
            switch (id / 100) {
                case 2: {
                    icon = getActivity().getString(R.string.weather_thunder);
                    break;
                }
                case 3: {
                    icon = getActivity().getString(R.string.weather_drizzle);
                    break;
                }
                case 5: {
                    icon = getActivity().getString(R.string.weather_rainy);
                    break;
                }
                case 6: {
                    icon = getActivity().getString(R.string.weather_snowy);
                    break;
                }
                case 7: {
                    icon = getActivity().getString(R.string.weather_foggy);
                    break;
                }

                case 8: {
                    icon = getActivity().getString(R.string.weather_cloudy);
                    break;
                }

            }
        }
        SpannableString styledIcon = new SpannableString(icon);
        styledIcon.setSpan(new RelativeSizeSpan(1.5f), 0, icon.length(), 0);

        weatherIcon.setText( styledIcon);
    }

    /**
     * Only fixes that carry a speed change anything. The speed is converted from m/s and rounded
     * to a whole number string. The needle angle is -120 plus that number times a per-mode scale:
     * 3.25 for walking and cycle, 1 for low_speed, 4/7 for high_speed, and 1/6 for flying and
     * boat. Any parse or view failure ends in the catch.
     */
    private void updateSpeed(Location location) {

        try {
            if (location.hasSpeed()) {

                // Multiplying by 3.6 converts m/s to km/h. For 10 m/s this gives "36"; the factors
                // below turn that into "22" in mi/h (22.37) and "19" in knots (19.44).
                String speed = String.format(Locale.ENGLISH, "%.0f", location.getSpeed() * 3.6);

                if ("mi/h".equals(speedUnit))
                    speed = String.format(Locale.ENGLISH, "%.0f", location.getSpeed() * 3.6 * 0.62137119);
                else if ("knots".equals(speedUnit))
                    speed = String.format(Locale.ENGLISH, "%.0f", location.getSpeed() * 3.6 * 0.539957);

                Log.i("speed ", "onLocationChanged:  " + speed);

                SpannableString unitSpan = new SpannableString(speed);
                unitSpan.setSpan(new RelativeSizeSpan(0.25f), unitSpan.length() - 0, unitSpan.length(), 0);
                // Compares the parsed rounded value, so 36.2 and 35.8 km/h both show as 36 and the
                // second fix redraws nothing.
                if (lastSpeed != Double.parseDouble(unitSpan.toString())) {
                    lastSpeed = Double.parseDouble(unitSpan.toString());
                    speedReading.setText((unitSpan.toString()));
                    speedUnitReading.setText(speedUnit);

                    // The needle angle scale depends on the dial of the selected travel mode
                    if (travelMode.equals("walking"))

                    {
                        // Example for walking: 10 units gives -120 + 32.5 = -87.5 degrees, and
                        // +120 is reached at about 73.8 units.
                        RotateAnimation rotate = new RotateAnimation(needleAngle, (float) (-120 + Integer.parseInt((unitSpan.toString())) * 3.25), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                                0.5f);
                        rotate.setDuration(200);

                        rotate.setFillAfter(true);
                        speedometerNeedle.startAnimation(rotate);
                        needleAngle = (float) (-120 + Integer.parseInt((unitSpan.toString())) * 3.25);
                    } else if (travelMode.equals("cycle"))

                    {
                        RotateAnimation rotate = new RotateAnimation(needleAngle, (float) (-120 + Integer.parseInt((unitSpan.toString())) * 3.25), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                                0.5f);
                        rotate.setDuration(200);

                        rotate.setFillAfter(true);
                        speedometerNeedle.startAnimation(rotate);
                        needleAngle = (float) (-120 + Integer.parseInt((unitSpan.toString())) * 3.25);

                    } else if (travelMode.equals("low_speed"))

                    {
                        // One degree per unit. 36 gives -84, and +120 is reached at 240.
                        RotateAnimation rotate = new RotateAnimation(needleAngle, (float) (-120 + Float.parseFloat((unitSpan.toString()))), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        rotate.setDuration(200);
                        rotate.setFillAfter(true);
                        speedometerNeedle.startAnimation(rotate);
                        needleAngle = (float) (-120 + Float.parseFloat((unitSpan.toString())));
                    } else if (travelMode.equals("high_speed"))

                    {
                        // 4/7 degree per unit. 36 gives about -99.4, and +120 is reached at 420.
                        RotateAnimation rotate = new RotateAnimation(needleAngle, (float) (-120 + (Float.parseFloat((unitSpan.toString()))) * (0.57142857142)), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        rotate.setDuration(200);
                        rotate.setFillAfter(true);
                        speedometerNeedle.startAnimation(rotate);
                        needleAngle = (float) (-120 + (Float.parseFloat((unitSpan.toString()))) * (0.57142857142));

                    } else if (travelMode.equals("flying") || travelMode.equals("boat")) {
                        // 1/6 degree per unit, so +120 is reached at 1440.
                        RotateAnimation rotate = new RotateAnimation(needleAngle, (float) (-120 + (Float.parseFloat((unitSpan.toString()))) * (0.16666666666)), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        rotate.setDuration(200);
                        rotate.setFillAfter(true);
                        speedometerNeedle.startAnimation(rotate);
                        needleAngle = (float) (-120 + (Float.parseFloat((unitSpan.toString()))) * (0.16666666666));

                    }

                }

            }
        } catch (
                Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Animates the needle over one second from needleAngle to the -120 zero mark. It then picks
     * the dial image: walking and cycle share the cycle dial, and boat uses the low-speed dial. An
     * unknown mode keeps the layout's image.
     */
    private void initSpeedometer() {
        speedometerImage = (ImageView) rootView.findViewById(R.id.speedometer);

        speedUnitReading = (TextView) rootView.findViewById(R.id.speedometer_reading_unit);
        speedometerNeedle = (ImageView) rootView.findViewById(R.id.speedometer_needle);

        RotateAnimation rotate = new RotateAnimation(needleAngle, -120, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotate.setDuration(1000);
        rotate.setFillAfter(true);
        speedometerNeedle.startAnimation(rotate);
        speedUnitReading.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/meter_screen_bold.ttf"));
        speedUnitReading.setText(speedUnit);
        if (travelMode.equals("walking"))
            speedometerImage.setImageDrawable(getResources().getDrawable(R.drawable.speedometer_cycle));
        else if (travelMode.equals("cycle"))
            speedometerImage.setImageDrawable(getResources().getDrawable(R.drawable.speedometer_cycle));
        else if (travelMode.equals("low_speed"))
            speedometerImage.setImageDrawable(getResources().getDrawable(R.drawable.speedometer_low_speed));
        else if (travelMode.equals("high_speed"))
            speedometerImage.setImageDrawable(getResources().getDrawable(R.drawable.speedometer_high_speed));
        else if (travelMode.equals("flying"))
            speedometerImage.setImageDrawable(getResources().getDrawable(R.drawable.speedometer_flying));
        else if (travelMode.equals("boat"))
            speedometerImage.setImageDrawable(getResources().getDrawable(R.drawable.speedometer_low_speed));

        speedReading = (TextView) rootView.findViewById(R.id.speedometer_reading);
        speedReading.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/meter_screen_bold.ttf"));
        // Stays "0" until the first fix that reports a speed.
        speedReading.setText("0");

    }

    // Refreshes the clock every second; while tracking, also the elapsed time and track details
    private void startClock() {

        // A new thread is made on each onResume, and onPause and onDestroy interrupt it. The view
        // work is posted to the host's UI thread, because the thread itself may not touch views.
        clockThread = new Thread() {
            @Override
            public void run() {
                while (!isInterrupted()) {
                    try {
                        // Interruption usually lands during this sleep, which clears the flag. The
                        // catch sets it again, so the loop check then exits.
                        Thread.sleep(1000);
                        if (mapsMode) {
                            mapsActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    long time = System.currentTimeMillis();
                                    // "hh:mm a" gives a two-digit hour. The whole string gets a 2x
                                    // span; the last three characters, the space and the AM/PM
                                    // marker, get an extra 0.5x span on top, so the marker is
                                    // drawn smaller than the digits.
                                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                                    String time_str = sdf.format(time);
                                    SpannableString styledIcon = new SpannableString(time_str);
                                    styledIcon.setSpan(new RelativeSizeSpan(2f), 0, time_str.length(), 0);
                                    styledIcon.setSpan(new RelativeSizeSpan(0.5f), time_str.length() - 3, time_str.length(), 0);
                                    clockView.setText(styledIcon);
                                    // Whole seconds since the track started, split into h:m:s
                                    // without zero padding. Example: 3725 s gives 1:2:5, and hours
                                    // wrap at 24, so 25 hours show as 1.
                                    long diff = (System.currentTimeMillis() - trackStartTime) / 1000;
                                    long durationMin = diff / 60;
                                    long durationHour = durationMin / 60;
                                    long durationSeconds = diff % 60;
                                    durationMin = durationMin % 60;
                                    durationHour = durationHour % 24;
                                    String trackTime = durationHour + ":" + durationMin + ":" + durationSeconds;
                                    // The details are rebuilt with the elapsed time in place of
                                    // trackLabel and the statistics fields. The unit test reduces
                                    // to speedUnit not being "mi/h", so km/h and knots both get
                                    // "km" and only mi/h gets "m".
                                    if (metersEnabled) {
                                        String unitText;
                                        if (distanceHintShown == false) {
                                            if (speedUnit.equals("km/h")||!speedUnit.equals("mi/h"))
                                                unitText = "km";
                                            else
                                                unitText = "m";
                                            distanceHintShown = true;

                                        } else {
                                            if (mapsActivity.distances.size() > 0) {
                                                double distanceTravelled = 0;
                                                for (int i = 0; i < mapsActivity.distances.size(); i++) {
                                                    distanceTravelled = distanceTravelled + mapsActivity.distances.get(i);
                                                }
                                                if (speedUnit.equals("km/h")||!speedUnit.equals("mi/h")) {
                                                    unitText = "km";

                                                } else {
                                                    unitText = "m";
                                                }
                                            } else {
                                                if (speedUnit.equals("km/h")||!speedUnit.equals("mi/h")) {
                                                    unitText = "km";

                                                } else {
                                                    unitText = "m";
                                                }
                                            }
                                        }
                                        // Line order matches the rest of the file: name, time,
                                        // average speed, maximum speed, distance.
                                        trackingDetail.setText(trackName + "\n" + trackTime + "\n" + numberFormat.format(averageSpeed) + " " + speedUnit + "\n" + numberFormat.format(maxSpeed) + " " + speedUnit + "\n" + numberFormat.format(totalDistance)+ " " + unitText);
                                    }
                                }
                            });
                        } else {
                            // In home mode only the clock text is refreshed, because the home
                            // constructor supplies no track data.
                            homeActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    long time = System.currentTimeMillis();
                                    SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
                                    String time_str = sdf.format(time);
                                    SpannableString styledIcon = new SpannableString(time_str);
                                    styledIcon.setSpan(new RelativeSizeSpan(2f), 0, time_str.length(), 0);
                                    styledIcon.setSpan(new RelativeSizeSpan(0.5f), time_str.length() - 3, time_str.length(), 0);
                                    clockView.setText(styledIcon);

                                }
                            });
                        }

                    } catch (InterruptedException e) {
                        interrupt();
                    }
                }
            }
        };

        clockThread.start();
    }

    /**
     * Creates the sensor wrapper and attaches the UI-thread callback. No headings arrive until
     * startListening is called.
     */
    private void startCompass() {
        compassReading.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/meter_screen_bold.ttf"));
        compassSensor = new CompassListener(getActivity());
        CompassListener.OrientationCallback compassListener = createCompassListener();
        compassSensor.setListener(compassListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Locks the host activity's orientation for as long as the panel exists. It also loads the
     * unit and mode settings and starts the weather request for the saved city before any view
     * exists; the result is applied later through the handler.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        // English format with at most two fraction digits, for example 12.3456 shows as "12.35"
        // and 1234.5 as "1,234.5".
        numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        numberFormat.setMaximumFractionDigits(2);
        settings = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        SharedPreferences sharedPrefs = getContext().getSharedPreferences("mytrack", Context.MODE_PRIVATE);
        if (sharedPrefs != null)
            trackId = (int) sharedPrefs.getLong("id", -1);
        travelMode = settings.getString("mode", "low_speed");
        Log.i("Prefrence mode", travelMode);
        speedUnit = settings.getString("speed_unit", "km/h");
        Log.i("Prefrence speed unit", speedUnit);
        temperatureUnit = settings.getString("temp_unit", "celsius");
        Log.i("Prefrence", " temperature_unit " + temperatureUnit);
        Typeface weatherFont = Typeface.createFromAsset(getActivity().getAssets(), "fonts/weather.ttf");
        CityPreferences cityPreferences = new CityPreferences(getActivity());
        String city = cityPreferences.getCity();
        fetchWeather(city);

    }
    /**
     * Public way to fetch weather for a different city through the same background-thread path as
     * onCreate.
     */
    public void refreshWeather(String city){
        fetchWeather(city);
    }
    /**
     * Re-reads the settings so changes made since onCreate apply. It binds every view that later
     * callbacks use, fills the track details, and then sets up the speedometer, compass, altitude
     * views and guide dialog in that order. All of this must happen before onResume starts
     * location and clock updates that write to these views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(
                R.layout.activity_meter_screen, container, false);
        settings = getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
        compassDial = (ImageView) rootView.findViewById(R.id.meter_compass_dial);

        travelMode = settings.getString("mode", "low_speed");
        Log.i("Prefrence mode", travelMode);
        speedUnit = settings.getString("speed_unit", "km/h");
        Log.i("Prefrence speed unit", speedUnit);
        trackingDetail = (TextView) rootView.findViewById(R.id.tracking_detail);
        trackingDetail.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/meter_screen_bold.ttf"), Typeface.BOLD);
        compassReading = (TextView) rootView.findViewById(R.id.meter_compass_reading);
        compassFormatter = new DirectionNames(getActivity());
        pinImage = (ImageView) rootView.findViewById(R.id.pin);
        locationManager = (LocationManager) getActivity()
                .getSystemService(Context.LOCATION_SERVICE);
        // Maps mode puts the panel title in the host's title bar, and closeFragment later restores
        // the app name there.
        if (mapsMode)
            mapsActivity.titleText.setText(getResources().getString(R.string.InstrumentPanel));
        clockView = (TextView) rootView.findViewById(R.id.clock);
        clockView.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/meter_screen_bold.ttf"));
        metersLayout = (LinearLayout) rootView.findViewById(R.id.meters);
        // Tapping the meters area closes the panel. compassRotating is cleared first so pending
        // headings stop moving the dial.
        metersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                metersSelected = true;
                compassRotating = false;
                closeFragment();
                Log.d("meters", "in fragment back");

            }
        });
        // The second line is trackLabel as passed to the constructor. Without statistics, zeros
        // fill the speed and distance lines.
        if (metersEnabled == true) {
            String unitText;
            if (speedUnit.equals("km/h")||!speedUnit.equals("mi/h"))
                unitText = "km";
            else
                unitText = "m";
            trackingDetail.setText(trackName + "\n" + trackLabel + "\n" + numberFormat.format(averageSpeed) + " " + speedUnit + "\n" + numberFormat.format(maxSpeed) + " " + speedUnit + "\n" + numberFormat.format(totalDistance)+ " " + unitText);
        } else {
            String unitText;
            if (speedUnit.equals("km/h")||!speedUnit.equals("mi/h"))
                unitText = "km";
            else
                unitText = "m";
            trackingDetail.setText(trackName + "\n" + trackLabel + "\n" + 0 + " " + speedUnit + "\n" + 0 + " " + speedUnit + "\n" + 0 +" " + unitText);
        }
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        savedSpeedTracker = new SpeedMonitor(speedListener);
        speedListener = new SpeedMonitor.SpeedListener() {
        };
        cityField = (TextView) rootView.findViewById(R.id.city_field);
        cityField.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/meter_screen_normal.ttf"));
        sunTimings = (TextView) rootView.findViewById(R.id.sun_timings);
        sunTimings.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/meter_screen_normal.ttf"));
        temperatureField = (TextView) rootView.findViewById(R.id.current_temperature_field);
        temperatureField.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/meter_screen_bold.ttf"));
        weatherIcon = (TextView) rootView.findViewById(R.id.weather_icon);
        weatherIcon.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/weather.ttf"));
        trackingInfoHeading = (TextView) rootView.findViewById(R.id.tracking_info_heading);
        trackingInfoHeading.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/meter_screen_bold.ttf"), Typeface.BOLD);
        trackDetailLayout = (LinearLayout) rootView.findViewById(R.id.detail_of_track);
        // Only maps mode makes the track detail block visible; otherwise it keeps the layout's
        // visibility.
        if (mapsMode)
            trackDetailLayout.setVisibility(View.VISIBLE);
        trackingDetail = (TextView) rootView.findViewById(R.id.tracking_detail);
        trackingDetail.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/meter_screen_bold.ttf"), Typeface.BOLD);
        infoTitle = (TextView) rootView.findViewById(R.id.info_title);
        infoTitle.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/meter_screen_normal.ttf"));
        temperatureUnit = settings.getString("temp_unit", "celsius");
        Log.i("Prefrence", " temperature_unit " + temperatureUnit);
        initSpeedometer();
        checkCompassSensor();
        initAltitudeViews();
        showInstrumentGuide();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the clock thread in case the fragment is destroyed without onPause having
        // interrupted it.
        clockThread.interrupt();
    }
    /**
     * Shows the altitude in whole feet, with the number at 2x and the " ft" suffix at normal size.
     * Example: 152.4 m gives 500.04 and shows "500 ft". The start reading is the distance in feet
     * between the current altitude and the host's averageAltitude, whichever is higher; 90 m
     * against 100 m shows "32ft". The other two readings change only when the host value is
     * non-zero, so they otherwise keep their previous text, NA at first.
     */
    public void updateAltitude(Location loc) {
        String altidtude = String.valueOf((int) metersToFeet(loc.getAltitude())) + " ft";
        SpannableString styledAltitude = new SpannableString(altidtude);
        styledAltitude.setSpan(new RelativeSizeSpan(2f), 0, altidtude.length() - 3, 0);
        styledAltitude.setSpan(new RelativeSizeSpan(1f), altidtude.length() - 3, altidtude.length(), 0);
        altitudeReading.setText(styledAltitude);
        altitudeReading.setVisibility(View.VISIBLE);
        // Maps mode reads from the maps activity's fields; home mode reads from the home
        // activity's.
        if(mapsMode) {
            if (loc.getAltitude() > mapsActivity.averageAltitude)
                altitudeStartReading.setText((int) metersToFeet(loc.getAltitude() - mapsActivity.averageAltitude) + "ft");
            else
                altitudeStartReading.setText((int) metersToFeet(mapsActivity.averageAltitude - loc.getAltitude()) + "ft");
            if (mapsActivity.climbFeet15 != 0)
                altitudeMinReading.setText(mapsActivity.climbFeet15 + "ft");
            if (mapsActivity.climbFeet60 != 0)
                altitudeHourReading.setText(mapsActivity.climbFeet60 + "ft");

        }
        else
        {
            if (homeActivity.averageAltitude > loc.getAltitude())
                altitudeStartReading.setText((int) metersToFeet(homeActivity.averageAltitude - loc.getAltitude()) + "ft");
            else
                altitudeStartReading.setText((int) metersToFeet(loc.getAltitude() - homeActivity.averageAltitude) + "ft");
            if (homeActivity.altitudeGain != 0)
                altitudeMinReading.setText(homeActivity.altitudeGain + "ft");
            if (homeActivity.sampleCounter != 0)
                altitudeHourReading.setText(homeActivity.sampleCounter + "ft");

        }

    }
    @Override
    public void onGpsStatusChanged(int event) {
        switch (event) {
            case GpsStatus.GPS_EVENT_STARTED:
                break;
            case GpsStatus.GPS_EVENT_STOPPED:
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showGpsDialog();
                }
                break;
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:

                // getGpsStatus needs fine location permission, so this event is ignored without
                // it.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                    return;
                }
                GpsStatus gpsStatus = locationManager.getGpsStatus(null);
                Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
                Iterator<GpsSatellite> sat = satellites.iterator();
                while (sat.hasNext()) {
                    GpsSatellite satellito = sat.next();
                    if (satellito.usedInFix()) {
                    }
                }
                break;

        }
    }

    @Override
    public void onLocationChanged(Location location) {
        updateSpeed(location);
        updateAltitude(location);
        altitudeMinReading.setVisibility(View.VISIBLE);
        altitudeHourReading.setVisibility(View.VISIBLE);
        altitudeStartReading.setVisibility(View.VISIBLE);
        altitudeRightLayout.setVisibility(View.VISIBLE);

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
    public void onPause() {
        super.onPause();
        if (hasCompass)
            compassSensor.stopListening();
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("data", new Gson().toJson(savedSpeedTracker));
        editor.commit();

        clockThread.interrupt();
        locationManager.removeUpdates(this);
        locationManager.removeGpsStatusListener(this);
        compassRotating = false;


    }

    @Override
    public void onResume() {
        super.onResume();
        startClock();
        if (hasCompass)
            compassSensor.startListening();
        if (!savedSpeedTracker.isActive()) {
            savedSpeedTracker = new Gson().fromJson(
                    preferences.getString("data", ""), SpeedMonitor.class);
        }
        if (savedSpeedTracker == null)
            savedSpeedTracker = new SpeedMonitor(speedListener);
        else {
            savedSpeedTracker.setListener(speedListener);
        }

        // Requests fixes from the GPS provider at most every 500 ms with no minimum distance.
        // Without fine or coarse permission the method returns here, so compassRotating stays
        // false and the dial does not turn.
        if (locationManager.getAllProviders().indexOf(LocationManager.GPS_PROVIDER) >= 0) {
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

                return;
            }
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    500, 0, this);
        } else {
            Log.w(TAG, "No GPS location provider found. " +
                    "GPS data display will not be available.");
        }

        // Prompts the user whenever GPS is switched off at resume time.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showGpsDialog();
        }
        // Without fine permission the status listener is not added, and compassRotating stays
        // false.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        // onPause removes this same listener.
        locationManager.addGpsStatusListener(this);
        compassRotating = true;

    }

    /**
     * Does nothing while the activity's back stack is empty. In maps mode it removes the maps
     * activity's meters fragment and resets that host's panel flag, right layout and title. In
     * home mode it removes this fragment and resets the action bar title, the track menu button
     * and the host's panel flag.
     */
    void closeFragment() {
        if (mapsMode) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.remove(mapsActivity.metersFragment);
                transaction.commit();
                mapsActivity.inMetersView = false;
                if (mapsActivity.rightLayout.getVisibility() != View.VISIBLE)
                    mapsActivity.rightLayout.setVisibility(View.VISIBLE);
                mapsActivity.titleText.setText(getResources().getString(R.string.app_name));
            }
        } else {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                transaction.remove(MeterFragment.this);
                transaction.commit();
                ((HomeScreenActivity) getActivity()).getSupportActionBar().setTitle(getResources().getString(R.string.homescreen_title));
                if (homeActivity.trackMenuButton.getVisibility() != View.VISIBLE)
                    homeActivity.trackMenuButton.setVisibility(View.VISIBLE);
                homeActivity.instrumentPanelShown = false;

            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Listening is tied to start and stop as well as resume and pause. It is guarded because
     * compassSensor exists only when the device has a compass.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (hasCompass)
            compassSensor.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (hasCompass)
            compassSensor.stopListening();
    }

    // Compass updates are throttled to one every 600 ms
    public void onHeadingChanged(float heading) {
        long reportDelay = System.currentTimeMillis();
        if (reportDelay - lastCompassUpdate > 600) {

            // The timestamp is reset whenever 600 ms have passed, even when compassRotating is
            // false. With updates at 0, 300 and 700 ms after the last accepted one, only the 700
            // ms update passes.
            lastCompassUpdate = System.currentTimeMillis();
            if (compassRotating) {
                Log.d("compass", "animating");
                rotateCompassDial(heading);
                updateCompassReading(heading);
            } else
                Log.d("compass", "not rotating");
        }
    }

    /**
     * Stores the latest statistics and rewrites the detail text, with the time since the track
     * started in the clock's h:m:s form.
     */
    public void updateTrackDetail(double totalDistance, double averageSpeed, double maxSpeed) {
        // A call before onCreate or onCreateView has set numberFormat or trackingDetail ends in
        // the catch and is only printed.
        try {
            this.totalDistance = totalDistance;
            this.averageSpeed = averageSpeed;
            this.maxSpeed = maxSpeed;
            long elapsed = (System.currentTimeMillis() - trackStartTime) / 1000;
            // Example: 3725 s since the start gives "1:2:5"; hours wrap at 24. This replaces the
            // constructor's trackLabel from now on.
            trackLabel = (elapsed / 3600 % 24) + ":" + (elapsed / 60 % 60) + ":" + (elapsed % 60);
            String unitText;
            // Same unit choice as the other detail paths: "m" only for mi/h, otherwise km.
            if (speedUnit.equals("mi/h"))
                unitText = "m";
            else
                unitText = "km";
            trackingDetail.setText(trackName + "\n" + trackLabel + "\n" + numberFormat.format(averageSpeed) + " " + speedUnit + "\n" + numberFormat.format(maxSpeed) + " " + speedUnit + "\n" + numberFormat.format(totalDistance)+ " " + unitText);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps only the dial image; the needle scale in updateSpeed still follows travelMode.
     */
    public void showHighSpeedDial() {
        speedometerImage.setImageDrawable(getResources().getDrawable(R.drawable.speedometer_high_speed));
    }


    /**
     * The dialog cannot be cancelled. Its OK button opens the system location settings screen.
     */
    public void showGpsDialog() {
        StandardDialog dialog = new StandardDialog(getActivity(), StandardDialog.ButtonLayout.VERTICAL);
        dialog.setTopColorRes(R.color.colorPrimary);
        dialog.setButtonsColorRes(R.color.colorAccent);
        dialog.setIcon(R.drawable.ic_info_outline_white_36dp);
        dialog.setTitle(getResources().getString(R.string.gps_disabled));
        dialog.setMessage(getResources().getString(R.string.please_enable_gps));
        dialog.setPositiveButton(android.R.string.ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        dialog.setCancelable(false);
        dialog.show();

    }

    /**
     * Shows the instrument guide text in an info dialog with a not-show-again option, starting
     * unchecked. onCreateView calls this each time the view is created.
     */
    void showInstrumentGuide() {

        String text = getResources().getString(R.string.instrumentalguide);
        SpannableString styledIcon = new SpannableString(text);
        InfoDialog dialog = new InfoDialog(getContext(), R.style.EditTextTintThemee);
        dialog.setTopColorRes(R.color.colorPrimaryDark);
        dialog.setNotShowAgainOptionEnabled(4);
        dialog.setNotShowAgainOptionChecked(false);
        dialog.setTopTitle(getResources().getString(R.string.instrumentalguidetitle));
        dialog.setTopTitleColor(getContext().getResources().getColor(R.color.white));
        dialog.setMessage(styledIcon);
        dialog.show();


    }

}
