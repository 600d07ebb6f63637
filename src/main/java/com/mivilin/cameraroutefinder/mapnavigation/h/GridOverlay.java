package com.mivilin.cameraroutefinder.mapnavigation.h;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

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
  public List<Polyline> lines = new ArrayList<Polyline>();

  void clearLines() {
    for (Polyline line : lines) {
      line.remove();
    }
    lines.clear();
  }

  /**
   * Rebuilds the grid for the current visible bounds; gridSize is in grid units and must be
   * positive or the loops never end.
   */
  public void drawGrid(GoogleMap map, double gridSize) {

    // Clear existing lines (if any)
    this.clearLines();

    LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;

    // Work out the x position of the start scan
    final double lngStart =
        ((int) (MercatorProjection.lngToGridX(bounds.southwest.longitude) / gridSize) * gridSize) - 180.0;

    // Work out the y position of the start scan
    final double latStart =
        ((int) (MercatorProjection.clampLatToGridY(bounds.southwest.latitude) / gridSize) * gridSize)
            - 180.0;

    // Work out the x position of the end scan
    final double lngEnd =
        ((int) (MercatorProjection.lngToGridX(bounds.northeast.longitude) / gridSize) * gridSize) - 180.0;

    // Work out the y position of the end scan
    final double latEnd =
        ((int) (MercatorProjection.clampLatToGridY(bounds.northeast.latitude) / gridSize) * gridSize) - 180.0;

    // Horizontal lines run from latStart to latEnd in steps of gridSize. With gridSize 10 and a
    // grid Y of 247, the start is 240, or 60 after the -180 shift.
    for (double lat = latStart; lat <= latEnd; lat += gridSize) {
      PolylineOptions options = new PolylineOptions();
      options.width(1f);
      options.add(new LatLng(MercatorProjection.gridYToLat(lat), bounds.southwest.longitude), new LatLng(
          MercatorProjection.gridYToLat(lat), bounds.northeast.longitude));
      lines.add(map.addPolyline(options));
    }

    // A view that crosses the antimeridian has a start longitude past its end longitude. It is
    // then drawn as two runs that meet at ±180.
    if (lngStart <= lngEnd) {

      for (double lng = lngStart; lng <= lngEnd; lng += gridSize) {
        PolylineOptions options = new PolylineOptions();
        options.width(1f);
        options.add(new LatLng(bounds.southwest.latitude, lng), new LatLng(bounds.northeast.latitude, lng));
        lines.add(map.addPolyline(options));
      }

    } else {

      // This run counts up from -180 to the end longitude.
      for (double lng = -180.0f; lng <= lngEnd; lng += gridSize) {
        PolylineOptions options = new PolylineOptions();
        options.width(1f);
        options.add(new LatLng(bounds.southwest.latitude, lng), new LatLng(bounds.northeast.latitude, lng));
        lines.add(map.addPolyline(options));
      }
      // This run counts up from the start longitude to just short of 180.
      for (double lng = lngStart; lng < 180.0f; lng += gridSize) {
        PolylineOptions options = new PolylineOptions();
        options.width(1f);
        options.add(new LatLng(bounds.southwest.latitude, lng), new LatLng(bounds.northeast.latitude, lng));
        lines.add(map.addPolyline(options));
      }
    }
  }
}
