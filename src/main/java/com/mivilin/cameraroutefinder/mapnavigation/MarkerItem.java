/*
 * Carries one place for display. Each setter stores its value as given and each getter returns it,
 * with no checks or copies, so the strings and icon stay null and index stays 0 until set. The
 * class keeps no link between fields; pairing title, snippet, phone and icon is up to whoever
 * fills it.
 */
package com.mivilin.cameraroutefinder.mapnavigation;

import android.graphics.Bitmap;

/**
 * One row of placesMarkers: title is the category, snippet the name, phone the "lat,lng"
 * location and icon the decoded place icon.
 */
public class MarkerItem {
    private int index;
    private String title;
    private String snippet;
    private String address;
    private String phone;
    private Bitmap icon;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public Bitmap getIcon() {
        return icon;
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
    }
}
