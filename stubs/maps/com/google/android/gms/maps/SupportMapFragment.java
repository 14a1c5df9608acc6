// Stand-in for com.google.android.gms.maps.SupportMapFragment (Play services maps, which needs the Play
// services app): a fragment whose view lists the map's markers and which hands out its GoogleMap as soon as asked.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        View markers = getMap().markerViews;
        if (markers.getParent() != null) {
            ((ViewGroup) markers.getParent()).removeView(markers);
        }
        view.addView(markers);
        return view;
    }

    /** The map is ready at once; like the library's, the callback comes on the main thread after the caller's turn. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        final GoogleMap map = getMap();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    private GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap(requireContext());
        }
        return map;
    }
}
