/*
 * Reads all tracks from TrackDao once, in onCreate, and lists them, showing the no-tracks view
 * when the list is empty. Each row shows the timestamp and date, the start and end time, and the
 * start and end address. A tap starts Maps_show_path with the track's id and passes on, unchanged,
 * the isExport flag from this screen's own intent. The up button behaves like back.
 */
package com.mivilin.cameraroutefinder.mapnavigation.History;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.mivilin.cameraroutefinder.mapnavigation.NewGpsServicePackge.TrackItem;
import com.mivilin.cameraroutefinder.mapnavigation.R;
import com.mivilin.cameraroutefinder.mapnavigation.database.TrackDao;

import java.util.List;

/**
 * Saved tracks, newest first; a tap replays the track, or opens it for export when this screen
 * was opened from the drawer's export item.
 */
public class history extends LocalizationActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.nav_history));
        // The flag defaults to false when the extra is absent, so a plain open replays the track.
        final boolean isExport = getIntent().getBooleanExtra("isExport", false);
        final List<TrackItem> tracks = new TrackDao(getApplicationContext()).getTracks();
        ListView list = findViewById(R.id.track_list);
        list.setEmptyView(findViewById(R.id.no_tracks));
        list.setAdapter(new ArrayAdapter<TrackItem>(this, R.layout.item_track, tracks) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses the recycled row when one is offered and inflates a new one only
                // otherwise.
                View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.item_track, parent, false);
                TrackItem track = getItem(position);
                String notFound = getString(R.string.Addressnotfound);
                ((TextView) row.findViewById(R.id.track_title)).setText(track.getTimestamp() + "   " + track.getTrackDate());
                ((TextView) row.findViewById(R.id.track_times)).setText(track.getStartTime() + " - " + track.getEndTime());
                ((TextView) row.findViewById(R.id.track_addresses)).setText(
                        (track.isEnded() ? track.getStartPoint() : notFound) + "\n" + (track.isEnded() ? track.getEndPoint() : notFound));
                return row;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(history.this, Maps_show_path.class);
            // The id is cast to long, so the receiver must read this extra as a long. The row
            // position indexes the same list the adapter shows, so the two orders match.
            intent.putExtra("id", (long) tracks.get(position).getTrackId());
            intent.putExtra("isExport", isExport);
            startActivity(intent);
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
