/*
 * Exposes an active flag that starts false, and accepts a SpeedListener either at construction or
 * through setListener.
 */
package com.mivilin.cameraroutefinder.mapnavigation.SpeedMeter;

public class SpeedMonitor {

  private boolean active = false;

  public SpeedMonitor() {
  }

  public boolean isActive() {
    return active;
  }

  public SpeedMonitor(SpeedListener listener) {
    this();
    setListener(listener);
  }

  public void setListener(SpeedListener listener) {}

  public interface SpeedListener {


  }
}
