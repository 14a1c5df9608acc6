// Stand-in for com.google.android.gms.maps.model.MarkerOptions (Play services maps): a marker to add.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    /** Taken as given; the stand-in map lists its markers instead of placing them. */
    private LatLng position;
    private String title;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
