/*
 * An ArrayAdapter that shows each SpeedUnit as one row inflated from item_donate_option, with the
 * row's description text set to the unit string. Rows are recycled: a newly inflated view gets a
 * DescriptionHolder stored in its tag, and a reused view hands that holder back, so findViewById
 * runs once per inflated row rather than once per bind.
 */
package com.mivilin.cameraroutefinder.mapnavigation.StartTracking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.mivilin.cameraroutefinder.mapnavigation.R;

import java.util.List;

public class DonateOptionAdapter extends ArrayAdapter<SpeedUnit> {

    public DonateOptionAdapter(Context context, List<SpeedUnit> entries) {
        // Resource id 0 is passed because getView inflates its own row layout.
        super(context, 0, entries);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        DescriptionHolder holder;
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // attachToRoot is false because the list attaches the row itself, while parent still
            // supplies the layout params.
            view = inflater.inflate(R.layout.item_donate_option, parent, false);
            holder = new DescriptionHolder(view);
            view.setTag(holder);
        } else {
            holder = (DescriptionHolder) view.getTag();
        }
        SpeedUnit entry = getItem(position);

        holder.descriptionView.setText(entry.unit);

        return view;
    }

    private static final class DescriptionHolder {
        TextView descriptionView;

        public DescriptionHolder(View view) {
            descriptionView = (TextView) view.findViewById(R.id.description);
        }
    }
}
