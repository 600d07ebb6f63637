package com.mivilin.cameraroutefinder.mapnavigation;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The geocoder a device has (Robolectric's answers nothing): every place is in Karachi, in an
 * area named by its coordinates, so a test can tell which place was looked up. A test can take
 * the device offline, or out to open country where a place has no locality, and brings it back.
 */
@Implements(Geocoder.class)
public class DeviceGeocoder {
    /**
     * These are static and shared by every test in the run, so a test that changes them must set
     * them back.
     */
    public static boolean offline = false;
    public static String locality = "Karachi";

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
        if (offline) {
            throw new IOException("offline");
        }
        // Locale.ENGLISH keeps '.' as the decimal separator, so the admin area reads "31.50 74.30"
        // whatever the default locale.
        Address address = new Address(Locale.ENGLISH);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        address.setFeatureName("Saddar");
        address.setLocality(locality);
        // The coordinates go to two decimals, e.g. 31.5, 74.3 becomes "31.50 74.30", so a test can
        // see which point was looked up.
        address.setAdminArea(String.format(Locale.ENGLISH, "%.2f %.2f", latitude, longitude));
        address.setCountryName("Pakistan");
        address.setAddressLine(0, "Saddar, Karachi, Pakistan");
        return Collections.singletonList(address);
    }
}
