package com.mivilin.cameraroutefinder.mapnavigation.h;

import com.google.android.gms.maps.c_2;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.h_2;
import com.google.android.gms.maps.model.i_2;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws map grid lines at a fixed spacing in shifted grid units, where longitude and Mercator
 * latitude are both offset by +180.
 */
public class GridOverlay {

  /**
   * Every line this overlay has added to the map, kept so the next redraw can remove them.
   */
  public List<h_2> lines = new ArrayList<h_2>();

  void clearLines() {
    for (h_2 line : lines) {
      line.a();
    }
    lines.clear();
  }

  /**
   * Rebuilds the grid for the current visible bounds; gridSize is in grid units and must be
   * positive or the loops never end.
   */
  public void drawGrid(c_2 map, double gridSize) {

    // Clear existing lines (if any)
    this.clearLines();

    // Uses b as the south-west corner and c as the north-east corner of the visible region, each
    // as latitude b, longitude c.
    LatLngBounds bounds = map.g().a().f;

    // Work out the x position of the start scan
    final double lngStart =
        ((int) (MercatorProjection.lngToGridX(bounds.b.c) / gridSize) * gridSize) - 180.0;

    // Work out the y position of the start scan
    final double latStart =
        ((int) (MercatorProjection.clampLatToGridY(bounds.b.b) / gridSize) * gridSize)
            - 180.0;

    // Work out the x position of the end scan
    final double lngEnd =
        ((int) (MercatorProjection.lngToGridX(bounds.c.c) / gridSize) * gridSize) - 180.0;

    // Work out the y position of the end scan
    final double latEnd =
        ((int) (MercatorProjection.clampLatToGridY(bounds.c.b) / gridSize) * gridSize) - 180.0;

    // Horizontal lines run from latStart to latEnd in steps of gridSize. With gridSize 10 and a
    // grid Y of 247, the start is 240, or 60 after the -180 shift.
    for (double lat = latStart; lat <= latEnd; lat += gridSize) {
      i_2 options = new i_2();
      options.J(1f);
      options.v(new LatLng(MercatorProjection.gridYToLat(lat), bounds.b.c), new LatLng(
          MercatorProjection.gridYToLat(lat), bounds.c.c));
      lines.add(map.b(options));
    }

    // A view that crosses the antimeridian has a start longitude past its end longitude. It is
    // then drawn as two runs that meet at ±180.
    if (lngStart <= lngEnd) {

      for (double lng = lngStart; lng <= lngEnd; lng += gridSize) {
        i_2 options = new i_2();
        options.J(1f);
        options.v(new LatLng(bounds.b.b, lng), new LatLng(bounds.c.b, lng));
        lines.add(map.b(options));
      }

    } else {

      // This run counts up from -180 to the start longitude.
      for (double lng = -180.0f; lng <= lngStart; lng += gridSize) {
        i_2 options = new i_2();
        options.J(1f);
        options.v(new LatLng(bounds.b.b, lng), new LatLng(bounds.c.b, lng));
        lines.add(map.b(options));
      }
      // This run counts up from the end longitude to just short of 180.
      for (double lng = lngEnd; lng < 180.0f; lng += gridSize) {
        i_2 options = new i_2();
        options.J(1f);
        options.v(new LatLng(bounds.b.b, lng), new LatLng(bounds.c.b, lng));
        lines.add(map.b(options));
      }
    }
  }
}
