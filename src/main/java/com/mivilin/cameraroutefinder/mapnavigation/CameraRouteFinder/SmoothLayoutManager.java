/*
 * Replaces the default smooth scroll with a LinearSmoothScroller whose speed comes from
 * speedPerInch. That field is read at each scroll, so setSpeedPerInch affects only later scrolls.
 */
package com.mivilin.cameraroutefinder.mapnavigation.CameraRouteFinder;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A linear layout manager whose smooth scrolls move at a set speed, in milliseconds per inch.
 */
public class SmoothLayoutManager extends LinearLayoutManager {
    private float speedPerInch = 25f;

    public SmoothLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public void setSpeedPerInch(float speedPerInch) {
        this.speedPerInch = speedPerInch;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Gives milliseconds per pixel. At the default 25 on a 480 dpi screen, one pixel
                // takes about 0.052 ms, so 1000 pixels take about 52 ms; a larger setting scrolls
                // slower.
                return speedPerInch / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
