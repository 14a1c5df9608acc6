// Stand-in for com.google.android.gms.maps.CameraUpdate (Play services maps): a camera move.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final Float zoom;

    CameraUpdate(LatLng target, Float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    /** A move without a zoom of its own keeps the current one. */
    CameraPosition applyTo(CameraPosition current) {
        float currentZoom = current == null ? 0 : current.zoom;
        return new CameraPosition(target, zoom == null ? currentZoom : zoom);
    }
}
