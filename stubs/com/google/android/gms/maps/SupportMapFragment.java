// Stand-in for Google Maps' SupportMapFragment (Google Play services can't be had here): a
// fragment with a plain view that hands a GoogleMap to getMapAsync's callback once the view exists.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A plain coloured view with no tiles, unlike Google Maps, which draws the map here.
        View view = new View(inflater.getContext());
        view.setBackgroundColor(Color.rgb(170, 211, 223));
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        map = new GoogleMap(view);
        view.post(this::deliver);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        pending.add(callback);
        if (map != null) {
            getView().post(this::deliver);
        }
    }

    private void deliver() {
        List<OnMapReadyCallback> callbacks = new ArrayList<>(pending);
        pending.clear();
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(map);
        }
    }
}
