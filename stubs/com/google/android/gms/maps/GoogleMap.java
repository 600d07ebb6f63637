// Stand-in for Google Maps' GoogleMap (Google Play services can't be had here): nothing is
// rendered; the map keeps what the code gives it so that it can be read back.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
    private final View view;
    private final List<Polyline> polylines = new ArrayList<>();
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);

    public GoogleMap(View view) {
        this.view = view;
    }

    private double density() {
        return view.getResources().getDisplayMetrics().density;
    }

    public List<Polyline> getPolylines() {
        return polylines;
    }

    public Polyline addPolyline(PolylineOptions options) {
        return new Polyline(options, polylines);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.move.apply(camera, view.getWidth() / density(), view.getHeight() / density());
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth() / density(), view.getHeight() / density());
    }
}
