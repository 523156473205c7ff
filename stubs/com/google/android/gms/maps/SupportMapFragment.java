// Stand-in for Google Maps' SupportMapFragment: a support fragment showing a plain map area and
// handing its GoogleMap to getMapAsync callers.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return mapView(inflater.getContext(), map);
    }

    /** The callback runs on the main thread once the caller's code has finished. */
    public void getMapAsync(OnMapReadyCallback callback) {
        deliver(map, callback);
    }

    static View mapView(android.content.Context context, final GoogleMap map) {
        FrameLayout view = new FrameLayout(context);
        view.setBackgroundColor(Color.rgb(0xCC, 0xE8, 0xC0));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map.click();
            }
        });
        return view;
    }

    static void deliver(final GoogleMap map, final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
