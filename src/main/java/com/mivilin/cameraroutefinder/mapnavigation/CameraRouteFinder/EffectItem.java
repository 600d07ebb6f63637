package com.mivilin.cameraroutefinder.mapnavigation.CameraRouteFinder;

import android.hardware.camera2.CaptureRequest;

/**
 * A camera effect or scene: its name and the preview request setting that applies it.
 */
public class EffectItem {
    private String name;
    /**
     * The tap handler passes this key and value to applyCaptureSetting; value is 0 until set.
     */
    private CaptureRequest.Key<Integer> key;
    private int value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public CaptureRequest.Key<Integer> getKey() {
        return key;
    }

    public void setKey(CaptureRequest.Key<Integer> key) {
        this.key = key;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
