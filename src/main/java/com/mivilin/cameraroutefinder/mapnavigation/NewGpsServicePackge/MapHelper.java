package com.mivilin.cameraroutefinder.mapnavigation.NewGpsServicePackge;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.mivilin.cameraroutefinder.mapnavigation.History.Maps_show_path;
import com.mivilin.cameraroutefinder.mapnavigation.R;
import com.mivilin.cameraroutefinder.mapnavigation.StartTracking.MapsActivityForMaps;
import com.mivilin.cameraroutefinder.mapnavigation.StartTracking.SpeedUnit;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Map drawing helpers: place icons, speed arrows and distances for the tracking screen.
 */
public class MapHelper {
    MapsActivityForMaps activity;

    public MapHelper(MapsActivityForMaps activity) {
        this.activity = activity;
    }

    /**
     * Keeps the picture only where the mask is opaque, at the mask's size.
     */
    public static Bitmap applyMask(Bitmap picture, Bitmap mask) {
        // ARGB_8888 keeps an alpha channel, which the mask needs to cut transparent areas.
        Bitmap result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Stretches the picture to the mask's size, ignoring its aspect ratio.
        canvas.drawBitmap(Bitmap.createScaledBitmap(picture, mask.getWidth(), mask.getHeight(), true), 0, 0, null);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // DST_IN keeps the picture only where the mask is drawn, scaled by the mask's alpha.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, paint);
        return result;
    }

    /**
     * Initial bearing in degrees from the first point to the second, -180..180 with 0 north.
     */
    public static float bearingBetween(double lat1, double lon1, double lat2, double lon2) {
        // The provider name is empty; these Locations only carry coordinates for bearingTo.
        Location from = new Location("");
        from.setLatitude(lat1);
        from.setLongitude(lon1);
        Location to = new Location("");
        to.setLatitude(lat2);
        to.setLongitude(lon2);
        return from.bearingTo(to);
    }

    /**
     * Places without their own picture all show the same place icon, whatever their category.
     */
    public static int getPlaceIcon(String categoryTitle) {
        return R.drawable.ic_place;
    }

    /**
     * The first address line of the place, the not-found text when there is none, or an empty
     * string when the geocoder fails.
     */
    public static String reverseGeocode(double latitude, double longitude, Context context) {
        try {
            List<Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty() || addresses.get(0).getAddressLine(0) == null) {
                return context.getString(R.string.Addressnotfound);
            }
            return addresses.get(0).getAddressLine(0);
        } catch (IOException e) {
            // An I/O failure, such as no network, gives an empty string rather than the not-found
            // text.
            return "";
        }
    }

    public static Bitmap toBitmap(Drawable drawable) {
        return Maps_show_path.drawableToBitmap(drawable);
    }

    public double distanceKm(LatLng from, LatLng to) {
        float[] metres = new float[1];
        Location.distanceBetween(from.latitude, from.longitude, to.latitude, to.longitude, metres);
        // distanceBetween writes metres into the first element, e.g. 1534 m gives 1.534 km.
        return metres[0] / 1000.0;
    }

    /**
     * The map types the map-type dialog offers; the dialog compares these very strings.
     */
    public List<SpeedUnit> getMapTypes() {
        List<SpeedUnit> types = new ArrayList<>();
        types.add(new SpeedUnit("Normal Map"));
        types.add(new SpeedUnit("Satellite Map"));
        types.add(new SpeedUnit("Terrain Map"));
        return types;
    }

    public BitmapDescriptor getSpeedIcon(float speed) {
        // The arrow picture depends on both the activity's speed mode and this speed.
        return Maps_show_path.getSpeedIcon(activity.getResources(), activity.speedMode, speed);
    }

    public Bitmap loadBitmap(int drawableId) {
        // Returns null when the resource cannot be decoded as a bitmap.
        return BitmapFactory.decodeResource(activity.getResources(), drawableId);
    }

    /**
     * Adds a flat speed arrow at the new point, turned by the bearing from the previous point plus
     * 180 degrees, as the stored tracks are drawn: the arrow art points down.
     */
    public void showSpeedMarker(double prevLatitude, double prevLongitude, double latitude, double longitude, LatLng point, float speed) {
        // Maps the bearing's -180..180 range into 0..360, e.g. -90 gives 90 and 170 gives 350.
        activity.map.addMarker(new MarkerOptions()
                .position(point)
                .flat(true)
                .rotation((bearingBetween(prevLatitude, prevLongitude, latitude, longitude) + 180) % 360)
                .icon(getSpeedIcon(speed))
                .title("Speed " + speed));
    }

    public double sumValues(List<Double> values) {
        // An empty list gives 0; a null element throws when it is unboxed.
        double sum = 0;
        for (double value : values) {
            sum += value;
        }
        return sum;
    }

    /**
     * Metres to feet, rounded to two decimals.
     */
    public double toFeet(double meters) {
        // For example, 100 m gives 328.1 ft, and 1.234 m gives 4.048754, rounded to 4.05.
        return Math.round(meters * 3.281 * 100.0) / 100.0;
    }
}
