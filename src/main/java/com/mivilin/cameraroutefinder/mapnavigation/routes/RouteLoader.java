/*
 * Keeps the context, activity, map and route data given at construction. On fetchRoute it queues
 * one Volley GET for a JSON object, decodes the first route's encoded overview polyline into
 * coordinates, and adds them to the map as one polyline in the primary colour. Failures are only
 * printed: a malformed reply or a request error leaves the map unchanged.
 */
package com.mivilin.cameraroutefinder.mapnavigation.routes;

import android.app.Activity;
import android.content.Context;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.mivilin.cameraroutefinder.mapnavigation.R;

import org.json.JSONException;

/**
 * Fetches a saved directions URL and draws the route's points as a polyline on the map.
 */
public class RouteLoader {
    Context context;
    Activity activity;
    GoogleMap map;
    RouteData data;

    public RouteLoader(Context context, Activity activity, GoogleMap map, RouteData data) {
        this.context = context;
        this.activity = activity;
        this.map = map;
        this.data = data;
    }

    /**
     * The answer is a directions result: the first route's overview polyline, in the encoded
     * polyline format, is drawn. An empty URL fetches nothing.
     */
    public void fetchRoute(String url) {
        // A null map also returns early, so no request is sent when there is nothing to draw on.
        if (url.isEmpty() || map == null) {
            return;
        }
        Volley.newRequestQueue(context).add(new JsonObjectRequest(url, null, response -> {
            try {
                // An empty routes array makes getJSONObject(0) throw a JSONException; it is caught
                // below, so nothing is drawn.
                String points = response.getJSONArray("routes").getJSONObject(0)
                        .getJSONObject("overview_polyline").getString("points");
                PolylineOptions route = new PolylineOptions().width(10).color(activity.getResources().getColor(R.color.colorPrimary));
                // lat and lng are running totals, because each decoded pair is a change from the
                // previous point.
                int index = 0, lat = 0, lng = 0;
                while (index < points.length()) {
                    int[] delta = new int[2];
                    for (int k = 0; k < 2; k++) {
                        int shift = 0, result = 0, b;
                        do {
                            // Each character minus 63 gives a chunk. Its low five bits are data,
                            // added lowest chunk first, and a chunk of 0x20 or more means another
                            // chunk follows.
                            b = points.charAt(index++) - 63;
                            result |= (b & 0x1f) << shift;
                            shift += 5;
                        } while (b >= 0x20);
                        // Undoes the zigzag sign: odd results are negative, so a result of 3 gives
                        // -2, 4 gives 2, and 1 gives -1.
                        delta[k] = (result & 1) != 0 ? ~(result >> 1) : result >> 1;
                    }
                    lat += delta[0];
                    lng += delta[1];
                    // The totals are in units of 1e-5 degrees, so a running total of 3850000
                    // becomes 38.5.
                    route.add(new LatLng(lat / 1e5, lng / 1e5));
                }
                map.addPolyline(route);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }, error -> error.printStackTrace()));
    }
}
