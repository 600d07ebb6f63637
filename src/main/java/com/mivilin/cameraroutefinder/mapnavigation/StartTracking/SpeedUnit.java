/*
 * Immutable holder of one speed unit label; for example, the unit "km/h" prints as
 * Speedometer{,speed unit='km/h'}.
 */
package com.mivilin.cameraroutefinder.mapnavigation.StartTracking;

public class SpeedUnit {
    public final String unit;
    public SpeedUnit(String unit) {
        this.unit = unit;
    }

    @Override
    public String toString() {
        return "Speedometer{" +
                "," +
                "speed unit='" + unit + '\'' +
                '}';
    }
}
