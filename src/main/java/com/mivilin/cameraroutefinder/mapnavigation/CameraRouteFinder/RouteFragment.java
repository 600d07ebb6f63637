/*
 * Shows one result of the sight-line search. The text gives the destination's latitude and
 * longitude and the distance stored on the point at position. The map draws a polyline through
 * points 0 to position inclusive, a green start marker at point 0 and a red destination marker.
 * The view is inflated in onCreateView, but the map is filled only once SupportMapFragment hands
 * it over asynchronously after onViewCreated; the camera then frames start and destination.
 */
package com.mivilin.cameraroutefinder.mapnavigation.CameraRouteFinder;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mivilin.cameraroutefinder.mapnavigation.R;

import java.util.List;

/**
 * The destination found along the sight line: a map with the start, the destination and the
 * sampled points up to it, and the destination's coordinates and distance.
 */
@SuppressLint("ValidFragment")
public class RouteFragment extends Fragment {
    /**
     * Held by reference. The list must have at least one entry, because index 0 is read as the
     * start, and position must index into it.
     */
    final List<RoutePoint> points;
    final LatLng destination;
    final int position;

    public RouteFragment(CameraRouteFinder activity, List<RoutePoint> points, LatLng destination, double azimuth, double tilt,
                         int position, double startLatitude, double startLongitude) {
        this.points = points;
        this.destination = destination;
        this.position = position;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_route, container, false);
        ((TextView) view.findViewById(R.id.txt_route)).setText(getString(R.string.route_found,
                destination.latitude, destination.longitude, points.get(position).getDistance()));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.route_map)).getMapAsync(map -> {
            LatLng start = points.get(0).getLocation();
            PolylineOptions sightLine = new PolylineOptions().width(8).color(getResources().getColor(R.color.colorAccent));
            // The bound is inclusive: with position 4, the line runs through five points and ends
            // at the point whose distance the text shows.
            for (int i = 0; i <= position; i++) {
                sightLine.add(points.get(i).getLocation());
            }
            map.addPolyline(sightLine);
            map.addMarker(new MarkerOptions().position(start).title("Start").icon(BitmapDescriptorFactory.defaultMarker(120)));
            map.addMarker(new MarkerOptions().position(destination).title("Destination").icon(BitmapDescriptorFactory.defaultMarker(0)));
            // The 48 is padding in pixels around the bounding box, which keeps both markers away
            // from the map's edges.
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(start).include(destination).build(), 48));
        });
    }
}
