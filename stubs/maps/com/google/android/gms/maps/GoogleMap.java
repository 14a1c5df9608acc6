// Stand-in for com.google.android.gms.maps.GoogleMap (Play services maps): keeps its markers, shown as a
// list of their titles and icons, whose clicks go to the info-window listener, and its camera position.
package com.google.android.gms.maps;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    final LinearLayout markerViews;
    private OnInfoWindowClickListener infoWindowClickListener;
    private CameraPosition cameraPosition;
    /** Taken as given; the stand-in has no location layer to show. */
    private boolean myLocationEnabled;

    GoogleMap(Context context) {
        markerViews = new LinearLayout(context);
        markerViews.setOrientation(LinearLayout.VERTICAL);
    }

    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker();
        TextView view = new TextView(markerViews.getContext());
        view.setText(options.getTitle());
        if (options.getIcon() != null) {
            view.setCompoundDrawablesWithIntrinsicBounds(options.getIcon().toDrawable(view.getResources()), null, null, null);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        markerViews.addView(view);
        return marker;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setPadding(int left, int top, int right, int bottom) {
        markerViews.setPadding(left, top, right, bottom);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.applyTo(cameraPosition);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /** Where the last camera move left the camera; null before the first. */
    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }
}
