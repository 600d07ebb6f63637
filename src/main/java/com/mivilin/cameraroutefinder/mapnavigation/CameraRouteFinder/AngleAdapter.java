/*
 * Feeds a RecyclerView with one centred, white, vertically padded TextView per integer in the
 * angle list. The TextView is both the row view and the holder's label. The list is kept by
 * reference, not copied, so a caller that changes it must notify the adapter itself.
 */
package com.mivilin.cameraroutefinder.mapnavigation.CameraRouteFinder;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The angle bar's rows: one degree label each.
 */
public class AngleAdapter extends RecyclerView.Adapter<AngleAdapter.AngleHolder> {
    final List<Integer> angles;

    static class AngleHolder extends RecyclerView.ViewHolder {
        final TextView label;

        AngleHolder(TextView label) {
            super(label);
            this.label = label;
        }
    }

    public AngleAdapter(List<Integer> angles) {
        this.angles = angles;
    }

    @Override
    public AngleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView label = new TextView(parent.getContext());
        label.setGravity(Gravity.CENTER);
        label.setTextColor(Color.WHITE);
        label.setPadding(0, 8, 0, 8);
        return new AngleHolder(label);
    }

    @Override
    public void onBindViewHolder(AngleHolder holder, int position) {
        // Appends the degree sign to the number, so an entry of 45 shows as 45°.
        holder.label.setText(angles.get(position) + "\u00B0");
    }

    @Override
    public int getItemCount() {
        return angles.size();
    }
}
