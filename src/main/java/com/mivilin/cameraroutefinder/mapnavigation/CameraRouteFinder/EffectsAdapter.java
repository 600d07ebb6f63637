/*
 * Lists camera effects as plain TextViews and colours the marked row orange and every other row
 * white. A tap hands the effect's key and value to the activity's applyCaptureSetting, then shifts
 * the selection: the row chosen before becomes lastSelected, and the tapped row becomes both
 * current and marked. selectLast and selectCurrent then only move the highlight and redraw all
 * rows, without touching the camera.
 */
package com.mivilin.cameraroutefinder.mapnavigation.CameraRouteFinder;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * The effects panel: a tap applies the effect to the camera preview and marks it; the mark moves
 * from the effect chosen before to the current one as the panel slides in.
 */
public class EffectsAdapter extends RecyclerView.Adapter<EffectsAdapter.EffectHolder> {
    final CameraRouteFinder activity;
    final List<EffectItem> effects;
    /**
     * The previous pick, the current pick and the highlighted row all start at row 0; only marked
     * decides the colour in onBindViewHolder.
     */
    int lastSelected = 0;
    int currentSelected = 0;
    int marked = 0;

    static class EffectHolder extends RecyclerView.ViewHolder {
        final TextView name;

        EffectHolder(TextView name) {
            super(name);
            this.name = name;
        }
    }

    public EffectsAdapter(CameraRouteFinder activity, List<EffectItem> effects) {
        this.activity = activity;
        this.effects = effects;
    }

    public void selectLast() {
        marked = lastSelected;
        notifyDataSetChanged();
    }

    public void selectCurrent() {
        marked = currentSelected;
        notifyDataSetChanged();
    }

    @Override
    public EffectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView name = new TextView(parent.getContext());
        name.setPadding(24, 16, 24, 16);
        return new EffectHolder(name);
    }

    @Override
    public void onBindViewHolder(EffectHolder holder, int position) {
        final EffectItem effect = effects.get(position);
        holder.name.setText(effect.getName());
        holder.name.setTextColor(position == marked ? Color.rgb(255, 152, 0) : Color.WHITE);
        holder.name.setOnClickListener(v -> {
            lastSelected = currentSelected;
            // The position is read at click time rather than captured at bind time, so the row's
            // present place is used. Example: with current at 0, tapping row 3 leaves last 0,
            // current 3 and marked 3; a later selectLast marks row 0 again.
            currentSelected = holder.getAdapterPosition();
            activity.applyCaptureSetting(effect.getKey(), effect.getValue());
            selectCurrent();
        });
    }

    @Override
    public int getItemCount() {
        return effects.size();
    }
}
