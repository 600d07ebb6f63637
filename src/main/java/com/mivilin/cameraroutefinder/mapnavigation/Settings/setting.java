/*
 * Shows a settings screen that loads saved choices from the private "Settings" shared-preferences
 * file into three check boxes and seven radio groups, and writes each new choice back to that file
 * as soon as the user makes it. onCreate first attaches the check-box listeners. It then gets the
 * shared editor and the read handle and restores the check-box states. Finally it calls the
 * configure methods and builds the language group. Each configure method handles one radio group:
 * it reads its key, checks the matching button, and installs a listener that stores the picked
 * string and commits at once. The preferences field must be assigned before any configure method
 * runs, because each one reads from it immediately.
 */
package com.mivilin.cameraroutefinder.mapnavigation.Settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.mivilin.cameraroutefinder.mapnavigation.R;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Extends LocalizationActivity so that the language group can switch the screen's locale through
 * the inherited setLanguage method.
 */
public class setting extends LocalizationActivity {
    CheckBox latLongCheckBox, markersCheckBox, measurementCheckBox;
    LinearLayout speedRangeLayout;
    /**
     * One editor shared by every listener in the class. It is assigned in onCreate after the
     * check-box listeners are attached, which is harmless because those listeners only run on a
     * later user click.
     */
    SharedPreferences.Editor prefsEditor;
    /**
     * Read handle for the same "Settings" file. It must be set before configure methods run, since
     * each calls getString on it without a null check.
     */
    SharedPreferences preferences;
    Boolean showLatLong, showMarkers;
    /**
     * Hold the last value read or picked for each group. The next onCreate, however, rebuilds the
     * screen from the persisted copy in the preferences file, not from these fields.
     */
    String locUnit, travelMode, speedUnit, drivingMode, tempUnit,elevation;
    /**
     * Used only as a log-tag prefix inside the listeners. The file name passed to
     * getSharedPreferences is a separate literal with the same text, so changing one does not
     * change the other.
     */
    String prefsName = "Settings";
    /**
     * Log-tag prefix for messages written when values are read back at startup.
     */
    String logPrefix = "Shared Prefrence";
    /**
     * Created in onCreate and used in onResume. The activity lifecycle always runs onCreate first,
     * so it is set by the time onResume reads it.
     */
    FirebaseAnalytics analytics;


    /**
     * Restores and persists the elevation input choice under the key "elevation". The default
     * "place_marker" applies when the key is absent, so a fresh install shows the place-marker
     * button checked. A stored string that matches neither value leaves both buttons unchecked
     * until the user picks one.
     */
    private void configureElevation() {
        final RadioGroup elevationGroup = (RadioGroup) findViewById(R.id.elevation);
        final RadioButton placeMarkerButton = (RadioButton) findViewById(R.id.place_marker);
        final RadioButton enterLatLongButton = (RadioButton) findViewById(R.id.enter_lat_long);
        elevation = preferences.getString("elevation", "place_marker");
        Log.i(logPrefix + " elevation", speedUnit);
        if (elevation.equals("place_marker")){
            placeMarkerButton.setChecked(true);
        }
        else if (elevation.equals("enter_lat_long")){
            enterLatLongButton.setChecked(true);
        }
        // The listener is attached only after the saved button has been checked. Restoring the
        // state therefore does not fire a write back to the file.
        elevationGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is the id of the button that became checked. Any id not listed here
                // falls through the switch, and nothing is saved.
                switch (checkedId) {
                    case R.id.enter_lat_long:
                        enterLatLongButton.setChecked(true);
                        elevation = "enter_lat_long";
                        prefsEditor.putString("elevation", "enter_lat_long");
                        Log.i(prefsName + " elevation", "enter_lat_long");
                        // commit writes synchronously, so the value is on disk before the handler
                        // returns. Its boolean success result is not examined.
                        prefsEditor.commit();
                        break;
                    case R.id.place_marker:
                        placeMarkerButton.setChecked(true);
                        elevation = "place_marker";
                        prefsEditor.putString("elevation", "place_marker");
                        Log.i(prefsName + " elevation", "place_marker");
                        prefsEditor.commit();
                        break;

                }
            }
        });
    }

    /**
     * Same read, check and listen pattern for the key "temp_unit", with three values and the
     * default "celsius". Example: a stored "kelvin" checks kelvinButton. A missing key gives
     * "celsius" and checks celsiusButton.
     */
    private void configureTempUnit() {
        final RadioGroup tempGroup = (RadioGroup) findViewById(R.id.tempertureradio);
        final RadioButton celsiusButton = (RadioButton) findViewById(R.id.celsius);
        final RadioButton fahrenheitButton = (RadioButton) findViewById(R.id.fahrenheit);
        final RadioButton kelvinButton = (RadioButton) findViewById(R.id.kelvin);
        tempUnit = preferences.getString("temp_unit", "celsius");
        Log.i(logPrefix + " " + "temp_unit", speedUnit);
        if (tempUnit.equals("celsius")) {
            celsiusButton.setChecked(true);
        } else if (tempUnit.equals("fahrenheit")) {
            fahrenheitButton.setChecked(true);
        } else if (tempUnit.equals("kelvin")) {
            kelvinButton.setChecked(true);
        }
        // Attached after the initial setChecked, so restoring the saved unit does not commit
        // anything.
        tempGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case stores the same string it compares against in the read above, so a
                // saved choice is restored to the same button on the next visit.
                switch (checkedId) {
                    case R.id.celsius:
                        celsiusButton.setChecked(true);
                        tempUnit = "celsius";
                        prefsEditor.putString("temp_unit", "celsius");
                        Log.i(prefsName + " " + "temp_unit", "celsius");
                        prefsEditor.commit();
                        break;
                    case R.id.fahrenheit:
                        fahrenheitButton.setChecked(true);
                        tempUnit = "fahrenheit";
                        prefsEditor.putString("temp_unit", "fahrenheit");
                        Log.i(prefsName + " " + "temp_unit", "fahrenheit");
                        prefsEditor.commit();
                        break;
                    case R.id.kelvin:
                        kelvinButton.setChecked(true);
                        tempUnit = "kelvin";
                        prefsEditor.putString("temp_unit", "kelvin");
                        Log.i(prefsName + " " + "temp_unit", "kelvin");
                        prefsEditor.commit();
                        break;

                }
            }
        });
    }

    /**
     * Handles the key "driving_mode" with the values highway, rural and urban. An absent key falls
     * back to "rural", so ruralButton starts checked on a fresh install.
     */
    private void configureDrivingMode() {
        final RadioGroup drivingModeGroup = (RadioGroup) findViewById(R.id.driving_mode);
        final RadioButton highwayButton = (RadioButton) findViewById(R.id.highway);
        final RadioButton ruralButton = (RadioButton) findViewById(R.id.rural);
        final RadioButton urbanButton = (RadioButton) findViewById(R.id.urban);
        drivingMode = preferences.getString("driving_mode", "rural");
        Log.i(logPrefix + " " + "driving_mode", drivingMode);
        if (drivingMode.equals("highway")) {
            highwayButton.setChecked(true);
        } else if (drivingMode.equals("rural")) {
            ruralButton.setChecked(true);
        } else if (drivingMode.equals("urban")) {
            urbanButton.setChecked(true);
        }
        // These cases do not call setChecked themselves. RadioGroup has already checked the chosen
        // button before it notifies this listener.
        drivingModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The string written under "driving_mode" in each case is exactly the one the read
                // above tests, which keeps save and restore in step.
                switch (checkedId) {
                    case R.id.highway:
                        drivingMode = "highway";
                        prefsEditor.putString("driving_mode", "highway");
                        Log.i(prefsName + " " + "driving_mode", "highway");
                        prefsEditor.commit();
                        break;
                    case R.id.rural:
                        drivingMode = "rural";
                        prefsEditor.putString("driving_mode", "rural");
                        Log.i(prefsName + " " + "driving_mode", "rural");
                        prefsEditor.commit();
                        break;
                    case R.id.urban:
                        drivingMode = "urban";
                        prefsEditor.putString("driving_mode", "urban");
                        Log.i(prefsName + " " + "driving_mode", "urban");
                        prefsEditor.commit();
                        break;
                }
            }
        });

    }


    /**
     * Handles the key "mode" with six values. Button ids and stored strings differ for the driving
     * buttons: low_driving stores "low_speed" and high_driving stores "high_speed". The default
     * "low_speed" checks lowDrivingButton when nothing has been saved yet.
     */
    private void configureTravelMode() {
        // Not final, because the anonymous listener below never refers to the group itself.
        RadioGroup travelModeGroup = (RadioGroup) findViewById(R.id.radio);
        final RadioButton cycleButton = (RadioButton) findViewById(R.id.cycle);
        final RadioButton walkingButton = (RadioButton) findViewById(R.id.walking);
        final RadioButton lowDrivingButton = (RadioButton) findViewById(R.id.low_driving);
        final RadioButton highDrivingButton = (RadioButton) findViewById(R.id.high_driving);
        final RadioButton flyingButton = (RadioButton) findViewById(R.id.flying);
        final RadioButton boatButton = (RadioButton) findViewById(R.id.boat);
        // The key here is "mode", not a name containing "travel". Code that reads this choice must
        // use the same key and the same value strings.
        travelMode = preferences.getString("mode", "low_speed");
        Log.i(logPrefix + " " + "Driving mode", travelMode);
        if (travelMode.equals("walking")) {
            walkingButton.setChecked(true);
        } else if (travelMode.equals("cycle")) {
            cycleButton.setChecked(true);
        } else if (travelMode.equals("low_speed")) {
            lowDrivingButton.setChecked(true);
        } else if (travelMode.equals("high_speed")) {
            highDrivingButton.setChecked(true);
        } else if (travelMode.equals("flying")) {
            flyingButton.setChecked(true);
        } else if (travelMode.equals("boat")) {
            boatButton.setChecked(true);
        }
        // Attached after the saved button is checked, so the restore step triggers no commit.
        travelModeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.walking:
                        travelMode = "walking";
                        prefsEditor.putString("mode", "walking");
                        Log.i(prefsName + " " + "mode", "walking");
                        prefsEditor.commit();
                        break;
                    case R.id.cycle:
                        travelMode = "cycle";
                        prefsEditor.putString("mode", "cycle");
                        Log.i(prefsName + " " + "mode", "cycle");
                        prefsEditor.commit();
                        break;
                    case R.id.high_driving:
                        travelMode = "high_speed";
                        prefsEditor.putString("mode", "high_speed");
                        Log.i(prefsName + " " + "mode", "high_speed");
                        prefsEditor.commit();
                        break;
                    case R.id.low_driving:
                        travelMode = "low_speed";
                        prefsEditor.putString("mode", "low_speed");
                        Log.i(prefsName + " " + "mode", "low_speed");
                        prefsEditor.commit();
                        break;
                    case R.id.flying:
                        travelMode = "flying";
                        prefsEditor.putString("mode", "flying");
                        Log.i(prefsName + " " + "mode", "flying");
                        prefsEditor.commit();
                        break;
                    // The value written to the file is "boat", which is the string the read above
                    // compares against when restoring this button.
                    case R.id.boat:
                        travelMode = "boating";
                        prefsEditor.putString("mode", "boat");
                        Log.i(prefsName + " " + "mode", "boat");
                        prefsEditor.commit();
                        break;
                }
            }
        });

    }

    /**
     * Handles the coordinate display format under the key "loc_unit", with the values lat_long,
     * dms, utm and mgrs. An absent key gives "lat_long". Any other stored string leaves the group
     * with no button checked.
     */
    private void configureLocUnit() {
        final RadioGroup locGroup = (RadioGroup) findViewById(R.id.group);
        final RadioButton latLongButton = (RadioButton) findViewById(R.id.lat_long);
        final RadioButton dmsButton = (RadioButton) findViewById(R.id.dms);
        final RadioButton utmButton = (RadioButton) findViewById(R.id.utm);
        final RadioButton mgrsButton = (RadioButton) findViewById(R.id.mgrs);
        locUnit = preferences.getString("loc_unit", "lat_long");
        Log.i(logPrefix + " " + "loc_unit", locUnit);
        if (locUnit.equals("lat_long")) {
            latLongButton.setChecked(true);
        } else if (locUnit.equals("dms")) {
            dmsButton.setChecked(true);
        } else if (locUnit.equals("utm")) {
            utmButton.setChecked(true);
        } else if (locUnit.equals("mgrs")) {
            mgrsButton.setChecked(true);
        }
        // Attached after the restore step, so checking the saved button at startup does not write
        // back.
        locGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case writes the format string under "loc_unit" and commits immediately, so
                // leaving the screen without any further action keeps the choice.
                switch (checkedId) {
                    case R.id.lat_long:
                        latLongButton.setChecked(true);
                        prefsEditor.putString("loc_unit", "lat_long");
                        Log.i(prefsName + " " + "loc_unit", "lat_long");
                        prefsEditor.commit();
                        break;
                    case R.id.dms:
                        dmsButton.setChecked(true);
                        prefsEditor.putString("loc_unit", "dms");
                        Log.i(prefsName + " " + "loc_unit", "dms");
                        prefsEditor.commit();
                        break;
                    case R.id.utm:
                        utmButton.setChecked(true);
                        prefsEditor.putString("loc_unit", "utm");
                        Log.i(prefsName + " " + "loc_unit", "utm");
                        prefsEditor.commit();
                        break;
                    case R.id.mgrs:
                        mgrsButton.setChecked(true);
                        prefsEditor.putString("loc_unit", "mgrs");
                        Log.i(prefsName + " " + "loc_unit", "mgrs");
                        prefsEditor.commit();
                        break;
                }
            }
        });
    }

    private void readTravelMode() {
        preferences.getString("mode", "low_speed");
    }

    /**
     * Handles the key "speed_unit" with the values "km/h", "mi/h" and "knots", and the default
     * "km/h". The knots button has the id knh and stores "knots", which matches the comparison
     * used when restoring.
     */
    private void configureSpeedUnit() {
        final RadioGroup speedGroup = (RadioGroup) findViewById(R.id.speedradio);
        final RadioButton kmhButton = (RadioButton) findViewById(R.id.kmh);
        final RadioButton mihButton = (RadioButton) findViewById(R.id.mih);
        final RadioButton knhButton = (RadioButton) findViewById(R.id.knh);
        speedUnit = preferences.getString("speed_unit", "km/h");
        Log.i(logPrefix + " " + "Speed unit", speedUnit);
        if (speedUnit.equals("km/h")) {
            kmhButton.setChecked(true);
        } else if (speedUnit.equals("mi/h")) {
            mihButton.setChecked(true);
        } else if (speedUnit.equals("knots")) {
            knhButton.setChecked(true);
        }
        // Attached after the saved unit is checked, so restoring the state does not commit
        // anything.
        speedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.kmh:
                        kmhButton.setChecked(true);
                        speedUnit = "km/h";
                        prefsEditor.putString("speed_unit", "km/h");
                        Log.i(prefsName + " " + "speed_unit", "km/h");
                        prefsEditor.commit();
                        break;
                    case R.id.mih:
                        mihButton.setChecked(true);
                        speedUnit = "mi/h";
                        prefsEditor.putString("speed_unit", "mi/h");
                        Log.i(prefsName + " " + "speed_unit", "mi/h");
                        prefsEditor.commit();
                        break;
                    case R.id.knh:
                        knhButton.setChecked(true);
                        speedUnit = "kn/h";
                        // The persisted string for this button is "knots". That is what the
                        // restore step above checks for.
                        prefsEditor.putString("speed_unit", "knots");
                        Log.i(prefsName + " " + "speed_unit", "knots");
                        prefsEditor.commit();
                        break;
                }

            }
        });
    }

    /**
     * Builds the screen in a fixed order. Views are looked up only after setContentView. Listeners
     * can be attached before prefsEditor exists because they run only on a later click. The
     * preferences field is assigned before the configure calls that read it.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_settings);
        // Shows the up arrow in the action bar. Its click reaches onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.nav_Settings));
        analytics = FirebaseAnalytics.getInstance(this);

        speedRangeLayout = (LinearLayout) findViewById(R.id.speed_range);
        speedRangeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readTravelMode();

            }
        });

        latLongCheckBox = (CheckBox) findViewById(R.id.show_lat_long);
        markersCheckBox = (CheckBox) findViewById(R.id.show_markers);
        measurementCheckBox = (CheckBox) findViewById(R.id.measurement);
        // Each check box stores the state it has after the click has toggled it. Example: ticking
        // an unchecked box makes isChecked true, and true is committed.
        measurementCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (measurementCheckBox.isChecked()) {
                    prefsEditor.putBoolean("measurement", true);
                    prefsEditor.commit();
                } else {
                    prefsEditor.putBoolean("measurement", false);
                    prefsEditor.commit();
                }
            }
        });
        // Writes the markers flag under the key "show_markers". This is the same key read back
        // further down in onCreate.
        markersCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (markersCheckBox.isChecked()) {
                    Log.i(prefsName + " " + "show_markers", "true");
                    prefsEditor.putBoolean("show_markers", true);
                    prefsEditor.commit();

                } else {
                    Log.i(prefsName + " " + "show_markers", "false");
                    prefsEditor.putBoolean("show_markers", false);
                    prefsEditor.commit();
                }
            }
        });
        // Writes under the key "ShowLatLong", whose capitalisation differs from the other keys.
        // Code reading this flag must use the exact same spelling.
        latLongCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (latLongCheckBox.isChecked()) {
                    Log.i(prefsName + " " + "ShowLatLong", "true");
                    prefsEditor.putBoolean("ShowLatLong", true);
                    prefsEditor.commit();

                } else {
                    Log.i(prefsName + " " + "ShowLatLong", "false");
                    prefsEditor.putBoolean("ShowLatLong", false);
                    prefsEditor.commit();
                }
            }
        });

        // Opens an editor on the private "Settings" file. Every listener in this class writes
        // through this single instance.
        prefsEditor = getSharedPreferences("Settings", MODE_PRIVATE).edit();
        // Default values; edit() never returns null, so this block does not run
        if (prefsEditor == null) {
            prefsEditor.putBoolean("ShowLatLong", false);
            prefsEditor.putBoolean("show_markers", false);
            prefsEditor.putBoolean("measurement", false);

            prefsEditor.putInt("range1_cycle", 8);
            prefsEditor.putInt("range2_cycle", 20);
            prefsEditor.putInt("range3_cycle", 32);
            prefsEditor.putInt("range4_cycle", 44);
            prefsEditor.putInt("range5_cycle", 56);

            prefsEditor.putInt("range1_low_speed", 26);
            prefsEditor.putInt("range2_low_speed", 65);
            prefsEditor.putInt("range3_low_speed", 104);
            prefsEditor.putInt("range4_low_speed", 143);
            prefsEditor.putInt("range5_low_speed", 182);

            prefsEditor.putInt("range1_high_speed", 45);
            prefsEditor.putInt("range2_high_speed", 113);
            prefsEditor.putInt("range3_high_speed", 182);
            prefsEditor.putInt("range4_high_speed", 250);
            prefsEditor.putInt("range5_high_speed", 318);

            prefsEditor.putInt("range1_flying", 156);
            prefsEditor.putInt("range2_flying", 390);
            prefsEditor.putInt("range3_flying", 624);
            prefsEditor.putInt("range4_flying", 858);
            prefsEditor.putInt("range5_flying", 1092);

            prefsEditor.putString("loc_unit", "lat_long");
            prefsEditor.putString("mode", "low_speed");
            prefsEditor.putString("speed_unit", "km/h");
            prefsEditor.putString("driving_mode", "rural");
            prefsEditor.putString("temp_unit", "celsius");

            prefsEditor.putString("elevation", "place_marker");

            prefsEditor.putString("language", "en");
            prefsEditor.commit();
        }
        // Read handle for the same file. Values committed through the editor are visible through
        // it.
        preferences = getSharedPreferences("Settings", MODE_PRIVATE);
        // Missing keys fall back to false. On first launch all three boxes therefore start
        // unchecked.
        showLatLong = preferences.getBoolean("ShowLatLong", false);
        Log.i(logPrefix + " " + "ShowLatLong", String.valueOf(showLatLong));
        if (showLatLong) {
            latLongCheckBox.setChecked(true);
        } else {
            latLongCheckBox.setChecked(false);
        }
        showMarkers = preferences.getBoolean("show_markers", false);
        Log.i(logPrefix + " " + "show_markers", String.valueOf(showLatLong));
        if (showMarkers) {
            markersCheckBox.setChecked(true);
        } else {
            markersCheckBox.setChecked(false);
        }
        // Read straight from preferences without keeping it in a field. Only the check box
        // reflects the stored value.
        if (preferences.getBoolean("measurement", false)) {
            measurementCheckBox.setChecked(true);
        } else {
            measurementCheckBox.setChecked(false);
        }

        // Each call reads its key, checks the saved button and only then attaches its listener.
        // The calls touch separate keys and fields, so their order among themselves does not
        // matter.
        configureLocUnit();
        configureTravelMode();
        configureDrivingMode();
        configureSpeedUnit();
        configureTempUnit();
        configureElevation();

        // The language group is built inline rather than in a configure method, but it follows the
        // same read, check and listen pattern.
        final RadioGroup langGroup = (RadioGroup) findViewById(R.id.lang);
        final RadioButton engButton = (RadioButton) findViewById(R.id.eng);
        final RadioButton hindiButton = (RadioButton) findViewById(R.id.hindi);
        final RadioButton arabiButton = (RadioButton) findViewById(R.id.arabi);
        final RadioButton espanolButton = (RadioButton) findViewById(R.id.espanol);
        final RadioButton purtButton = (RadioButton) findViewById(R.id.purt);
        final RadioButton urduButton = (RadioButton) findViewById(R.id.urdu);
        final RadioButton deutButton = (RadioButton) findViewById(R.id.deut);
        final RadioButton franButton = (RadioButton) findViewById(R.id.fran);
        // Language codes are stored as two-letter strings, with "en" as the default. A stored code
        // not listed below leaves every language button unchecked.
        String language = preferences.getString("language", "en");

        if (language.equals("en")) {
            engButton.setChecked(true);
        } else if (language.equals("hi")) {
            hindiButton.setChecked(true);
        } else if (language.equals("ar")) {
            arabiButton.setChecked(true);
        } else if (language.equals("es")) {
            espanolButton.setChecked(true);
        } else if (language.equals("pt")) {

            purtButton.setChecked(true);
        } else if (language.equals("ur")) {
            urduButton.setChecked(true);
        } else if (language.equals("de")) {
            deutButton.setChecked(true);
        } else if (language.equals("fr")) {
            franButton.setChecked(true);
        }

        // Attached after the saved language is checked, so the restore step does not call
        // setLanguage or write anything.
        langGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each case calls the inherited setLanguage with the code to switch the locale,
                // then commits the code so the group shows it when onCreate runs again.
                switch (checkedId) {
                    case R.id.eng:
                        setLanguage("en");
                        prefsEditor.putString("language", "en");
                        prefsEditor.commit();
                        break;
                    case R.id.hindi:
                        setLanguage("hi");
                        prefsEditor.putString("language", "hi");
                        prefsEditor.commit();
                        break;
                    case R.id.arabi:
                        setLanguage("ar");
                        prefsEditor.putString("language", "ar");
                        prefsEditor.commit();
                        break;
                    case R.id.espanol:
                        setLanguage("es");
                        prefsEditor.putString("language", "es");
                        prefsEditor.commit();
                        break;
                    case R.id.purt:
                        setLanguage("pt");
                        prefsEditor.putString("language", "pt");
                        prefsEditor.commit();
                        break;
                    case R.id.urdu:
                        setLanguage("ur");
                        prefsEditor.putString("language", "ur");
                        prefsEditor.commit();
                        break;
                    case R.id.deut:
                        setLanguage("de");
                        prefsEditor.putString("language", "de");
                        prefsEditor.commit();
                        break;
                    case R.id.fran:
                        setLanguage("fr");
                        prefsEditor.putString("language", "fr");
                        prefsEditor.commit();
                        break;

                }
            }
        });
    }

    /**
     * Treats the up arrow like the back button. Every item, including home, returns false, so the
     * selection is reported as not consumed.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return false;
    }

    @Override
    public void onResume() {
        // Reports this screen to Firebase Analytics under the name "Setting Screen", with the
        // class's simple name as the screen class, each time the activity resumes.
        analytics.setCurrentScreen(setting.this,"Setting Screen",setting.class.getSimpleName());
        super.onResume();
    }
}
