// Stand-in for Google Maps' GoogleMap (Google Play services can't be had here): nothing is
// rendered; the map keeps what the code gives it (markers, polylines, camera, map type, flags and
// listeners) so that it can be read back.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final View view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnCameraIdleListener cameraIdleListener;
    private OnMarkerClickListener markerClickListener;
    private OnMyLocationButtonClickListener myLocationButtonClickListener;

    public GoogleMap(View view) {
        this.view = view;
    }

    private double widthDp() {
        return view.getWidth() / view.getResources().getDisplayMetrics().density;
    }

    private double heightDp() {
        return view.getHeight() / view.getResources().getDisplayMetrics().density;
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, this);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, polylines);
    }

    public void clear() {
        markers.clear();
        polylines.clear();
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.move.apply(camera, widthDp(), heightDp());
        // Google Maps calls the idle listener later, once the camera has settled; here it runs
        // inside moveCamera, before it returns.
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        // The move is applied at once and onFinish runs before this returns, while Google Maps
        // animates over durationMs and calls onFinish afterwards; onCancel is never called here.
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public Projection getProjection() {
        return new Projection(camera, widthDp(), heightDp());
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int mapType) {
        this.mapType = mapType;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        myLocationButtonClickListener = listener;
    }

    /** What a tap on a marker does: the listener first, then the info window unless it took the tap. */
    public void clickMarker(Marker marker) {
        if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
            marker.showInfoWindow();
        }
    }
}
