/*
 * Converts latitude and longitude to and from a Mercator grid measured in degrees, with shifted
 * variants whose values run from 0 to 360.
 */
package com.mivilin.cameraroutefinder.mapnavigation.h;

public class MercatorProjection {

  public static double latToMercatorY(double lat) {
    return Math.toDegrees(Math.log(Math.tan(Math.toRadians(lat + 90) / 2)));
  }

  public static double clampLatToGridY(double lat) {
    // At ±85.0511287798 Mercator y reaches ±180, so the shifted grid y stays within 0 to 360.
    if (lat < -85.0511287798) {
      lat = -85.0511287798;
    } else if (lat > 85.0511287798) {
      lat = 85.0511287798;
    }
    return MercatorProjection.latToMercatorY(lat) + 180f;
  }

  public static double gridYToLat(double y) {
    return Math.toDegrees(Math.atan(Math.exp(Math.toRadians(y))) * 2) - 90;
  }

  public static double lngToGridX(double lng) {
    return lng + 180f;
  }

}
