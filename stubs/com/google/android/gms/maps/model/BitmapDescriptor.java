// Stand-in for Google Maps' BitmapDescriptor (Google Play services can't be had here): holds the
// bitmap, or the hue of a default marker.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    public final Bitmap bitmap;
    public final float hue;

    BitmapDescriptor(Bitmap bitmap, float hue) {
        this.bitmap = bitmap;
        this.hue = hue;
    }
}
