// Stand-in for Google Maps' Polyline (Google Play services can't be had here): keeps the points,
// colour and width it was drawn with.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    private final List<LatLng> points;
    private final float width;
    private final int color;

    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.owner = owner;
        this.points = new ArrayList<>(options.points);
        this.width = options.width;
        this.color = options.color;
        owner.add(this);
    }

    /**
     * Returns the live list; Google Maps returns a copy.
     */
    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public int getColor() {
        return color;
    }

    public void remove() {
        owner.remove(this);
    }
}
