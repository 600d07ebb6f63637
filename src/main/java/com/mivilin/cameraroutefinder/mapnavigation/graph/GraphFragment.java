/*
 * Receives a replayed track's values through its constructor and keeps them in fields, holding the
 * lists by reference rather than copying them. In onCreateView it formats one summary string from
 * these values and from the speed unit saved under speed_unit in the Settings preferences, which
 * defaults to km/h. The button replaces the both_graph_detail container with a GraphDetailFragment
 * built from the time labels, coordinates, speeds, heights, distance and duration in minutes. That
 * fragment goes on the back stack, so back returns here.
 */
package com.mivilin.cameraroutefinder.mapnavigation.graph;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.Marker;
import com.mivilin.cameraroutefinder.mapnavigation.History.Maps_show_path;
import com.mivilin.cameraroutefinder.mapnavigation.R;
import com.mivilin.cameraroutefinder.mapnavigation.graph2.GraphDetailFragment;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The replayed track's summary above the map, with a button that opens its speed and height
 * charts.
 */
@SuppressLint("ValidFragment")
public class GraphFragment extends Fragment {
    List<String> timeLabels;
    List<Float> speeds;
    List<Float> heights;
    Float maxSpeed, maxHeight, minHeight;
    List<Double> latitudes;
    List<Double> longitudes;
    String startTimeText, endTimeText;
    float averageSpeed;
    float totalDistance;
    /**
     * The track's duration in milliseconds, used both for the h:mm:ss text and, divided by 60000,
     * as minutes for the charts.
     */
    long timerValue;
    Maps_show_path activity;

    public GraphFragment(List<String> timeLabels, List<Marker> markers, String distanceUnit, List<Float> speeds, List<Float> heights,
                         Float maxSpeed, Float maxHeight, Float minHeight, List<Double> latitudes, List<Double> longitudes,
                         String startTimeText, String endTimeText, float averageSpeed, List<Float> cumulativeDistances,
                         float totalDistance, long timerValue, Maps_show_path activity) {
        this.timeLabels = timeLabels;
        this.speeds = speeds;
        this.heights = heights;
        this.maxSpeed = maxSpeed;
        this.maxHeight = maxHeight;
        this.minHeight = minHeight;
        this.latitudes = latitudes;
        this.longitudes = longitudes;
        this.startTimeText = startTimeText;
        this.endTimeText = endTimeText;
        this.averageSpeed = averageSpeed;
        this.totalDistance = totalDistance;
        this.timerValue = timerValue;
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_graph, container, false);
        final String speedUnit = activity.getSharedPreferences("Settings", Context.MODE_PRIVATE).getString("speed_unit", "km/h");
        // Hours are not wrapped, while minutes and seconds are taken modulo 60: 3,725,000 ms gives
        // 1:02:05, and 90,000,000 ms gives 25:00:00.
        String duration = String.format("%d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(timerValue),
                TimeUnit.MILLISECONDS.toMinutes(timerValue) % 60, TimeUnit.MILLISECONDS.toSeconds(timerValue) % 60);
        ((TextView) view.findViewById(R.id.graph_summary)).setText(getString(R.string.graph_summary, startTimeText, endTimeText,
                duration, totalDistance, averageSpeed, speedUnit, maxSpeed, minHeight, maxHeight));
        // The speed unit is read once, when the view is created, so the charts use the unit in
        // force then. Dividing timerValue by 60000.0 turns milliseconds into minutes, so 3,725,000
        // ms passes about 62.08.
        view.findViewById(R.id.btn_show_graphs).setOnClickListener(v -> activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.both_graph_detail, new GraphDetailFragment(timeLabels, latitudes, longitudes, speedUnit, speeds, heights,
                        totalDistance, timerValue / 60000.0))
                .addToBackStack(null)
                .commit());
        return view;
    }
}
