// Stand-in for Google Maps' CameraUpdateFactory (Google Play services can't be had here).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate((from, w, h) -> position);
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return new CameraUpdate((from, w, h) -> new CameraPosition(target, from.zoom, from.tilt, from.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
        return new CameraUpdate((from, w, h) -> new CameraPosition(target, zoom, from.tilt, from.bearing));
    }

    /** The largest zoom at which the bounds, with padding on each side, fit the view. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int paddingDp) {
        // Here the padding is subtracted from the view size in dp, while Google Maps takes this
        // padding in pixels.
        return new CameraUpdate((from, w, h) -> {
            double[] sw = Projection.toWorld(bounds.southwest, 256);
            double[] ne = Projection.toWorld(bounds.northeast, 256);
            double spanX = Math.max(Math.abs(ne[0] - sw[0]), 1e-9);
            double spanY = Math.max(Math.abs(sw[1] - ne[1]), 1e-9);
            double zoomX = Math.log(Math.max(w - 2 * paddingDp, 1) / spanX) / Math.log(2);
            double zoomY = Math.log(Math.max(h - 2 * paddingDp, 1) / spanY) / Math.log(2);
            float zoom = (float) Math.max(2, Math.min(21, Math.min(zoomX, zoomY)));
            LatLng center = Projection.fromWorld((sw[0] + ne[0]) / 2, (sw[1] + ne[1]) / 2, 256);
            return new CameraPosition(center, zoom, from.tilt, from.bearing);
        });
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate((from, w, h) -> new CameraPosition(from.target, Math.min(21, from.zoom + 1), from.tilt, from.bearing));
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate((from, w, h) -> new CameraPosition(from.target, Math.max(2, from.zoom - 1), from.tilt, from.bearing));
    }
}
