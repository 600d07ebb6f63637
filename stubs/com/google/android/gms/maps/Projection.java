// Stand-in for Google Maps' Projection (Google Play services can't be had here): the visible
// region is worked out with Web Mercator tile maths from the camera and the map view's size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final double widthDp;
    private final double heightDp;

    Projection(CameraPosition camera, double widthDp, double heightDp) {
        this.camera = camera;
        this.widthDp = widthDp;
        this.heightDp = heightDp;
    }

    static double worldSize(float zoom) {
        return 256.0 * Math.pow(2.0, zoom);
    }

    static double[] toWorld(LatLng point, double size) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        sin = Math.max(-0.9999, Math.min(0.9999, sin));
        double x = (point.longitude + 180.0) / 360.0 * size;
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
        return new double[]{x, y};
    }

    static LatLng fromWorld(double x, double y, double size) {
        y = Math.max(0, Math.min(size, y));
        double n = Math.PI - 2 * Math.PI * y / size;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(n))), x / size * 360.0 - 180.0);
    }

    /**
     * Ignores the camera's tilt and bearing, unlike Google Maps, whose visible region follows a
     * tilted or rotated camera.
     */
    public VisibleRegion getVisibleRegion() {
        double size = worldSize(camera.zoom);
        double[] center = toWorld(camera.target, size);
        double halfWidth = Math.min(widthDp, size) / 2;
        LatLng southwest = fromWorld(center[0] - halfWidth, center[1] + heightDp / 2, size);
        LatLng northeast = fromWorld(center[0] + halfWidth, center[1] - heightDp / 2, size);
        return new VisibleRegion(new LatLngBounds(southwest, northeast));
    }
}
