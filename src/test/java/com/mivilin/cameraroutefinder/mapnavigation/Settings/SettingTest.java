/*
 * Checks that the setting activity shows each value stored in the "Settings" preferences on its
 * toggles and radio buttons, and writes every change straight back. The first test seeds one value
 * per control before launch and asserts that the matching control is checked. It then clicks new
 * choices and reads the preferences right after, with no save step in between. Finally it changes
 * the language and leaves through the home menu item. The second test shows that a stored string
 * matching no radio button leaves its whole group unchecked.
 */
package com.mivilin.cameraroutefinder.mapnavigation.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.mivilin.cameraroutefinder.mapnavigation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("Settings", Context.MODE_PRIVATE);

    /**
     * Radio buttons and toggles are both CompoundButton subclasses, so this one cast reads either
     * kind.
     */
    private boolean checked(setting screen, int id) {
        return ((CompoundButton) screen.findViewById(id)).isChecked();
    }

    @Test
    public void everyControlShowsTheStoredValueAndStoresAChangeAtOnce() {
        // Each key is paired with the control expected to be checked, for example "knots" with
        // knh, "de" with deut, and each boolean key with its toggle.
        prefs.edit().putBoolean("ShowLatLong", true).putBoolean("measurement", true).putString("loc_unit", "utm")
                .putString("mode", "boat").putString("driving_mode", "urban").putString("speed_unit", "knots")
                .putString("temp_unit", "kelvin").putString("elevation", "enter_lat_long").putString("language", "de").commit();
        setting screen = Robolectric.buildActivity(setting.class).setup().get();

        // The resource entry name is the failure message, so a failing control is reported by
        // name.
        for (int id : new int[]{R.id.show_lat_long, R.id.measurement, R.id.utm, R.id.boat, R.id.urban, R.id.knh, R.id.kelvin, R.id.enter_lat_long, R.id.deut}) {
            assertTrue(screen.getResources().getResourceEntryName(id), checked(screen, id));
        }
        // show_markers was not seeded, so it shows unchecked.
        assertFalse(checked(screen, R.id.show_markers));

        screen.findViewById(R.id.show_markers).performClick();
        // Clicking flips the seeded show_lat_long from true to false and turns show_markers on.
        screen.findViewById(R.id.show_lat_long).performClick();
        ((RadioButton) screen.findViewById(R.id.mgrs)).performClick();
        ((RadioButton) screen.findViewById(R.id.high_driving)).performClick();
        ((RadioButton) screen.findViewById(R.id.highway)).performClick();
        ((RadioButton) screen.findViewById(R.id.mih)).performClick();
        ((RadioButton) screen.findViewById(R.id.fahrenheit)).performClick();
        ((RadioButton) screen.findViewById(R.id.place_marker)).performClick();
        // Each click is stored at once, and the stored strings can differ from the ids: mih stores
        // "mi/h", and high_driving stores mode "high_speed".
        assertTrue(prefs.getBoolean("show_markers", false));
        assertFalse(prefs.getBoolean("ShowLatLong", true));
        assertEquals("mgrs", prefs.getString("loc_unit", ""));
        assertEquals("high_speed", prefs.getString("mode", ""));
        assertEquals("highway", prefs.getString("driving_mode", ""));
        assertEquals("mi/h", prefs.getString("speed_unit", ""));
        assertEquals("fahrenheit", prefs.getString("temp_unit", ""));
        assertEquals("place_marker", prefs.getString("elevation", ""));

        ((RadioButton) screen.findViewById(R.id.fran)).performClick();
        assertEquals("fr", prefs.getString("language", ""));
        assertEquals("fr", app.getResources().getConfiguration().getLocales().get(0).getLanguage());

        // The up arrow, android.R.id.home, finishes the screen.
        screen.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aStoredValueOutsideTheKnownSetLeavesItsGroupUnchecked() {
        prefs.edit().putString("speed_unit", "kn/h").putString("mode", "boating").commit();
        setting screen = Robolectric.buildActivity(setting.class).setup().get();
        // RadioGroup returns -1 when no button is checked, because "kn/h" and "boating" match no
        // option.
        assertEquals(-1, ((RadioGroup) screen.findViewById(R.id.speedradio)).getCheckedRadioButtonId());
        assertEquals(-1, ((RadioGroup) screen.findViewById(R.id.radio)).getCheckedRadioButtonId());
    }
}
