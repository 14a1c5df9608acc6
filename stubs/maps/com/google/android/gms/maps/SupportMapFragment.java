// Stand-in for com.google.android.gms.maps.SupportMapFragment (Play services maps, which needs the Play
// services app): a fragment whose view lists the map's markers and which hands out its GoogleMap at once.
package com.google.android.gms.maps;

import android.os.Bundle;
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

    public void getMapAsync(OnMapReadyCallback callback) {
        callback.onMapReady(getMap());
    }

    private GoogleMap getMap() {
        if (map == null) {
            map = new GoogleMap(requireContext());
        }
        return map;
    }
}
