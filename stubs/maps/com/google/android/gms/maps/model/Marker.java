// Stand-in for com.google.android.gms.maps.model.Marker (Play services maps): a marker on the map, with its tag.
package com.google.android.gms.maps.model;

public final class Marker {
    private Object tag;

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
