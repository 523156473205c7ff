// Stand-in for Google Maps' MapFragment: the framework-fragment form of SupportMapFragment.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class MapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Gives a plain coloured view, where Google Maps draws a map.
        return SupportMapFragment.mapView(inflater.getContext(), map);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        SupportMapFragment.deliver(map, callback);
    }
}
