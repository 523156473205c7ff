// Stand-in for Google Maps' CameraUpdate: a pending camera move (a point and zoom, an area, or a
// whole camera position), applied by GoogleMap.moveCamera / animateCamera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLng target;
    private final Float zoom;
    private final LatLngBounds bounds;
    private final CameraPosition position;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, CameraPosition position) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.position = position;
    }

    CameraPosition applyTo(CameraPosition current) {
        if (position != null) {
            return position;
        }
        LatLng to = bounds != null ? bounds.getCenter() : target;
        return new CameraPosition(to, zoom != null ? zoom : current.zoom, current.tilt, current.bearing);
    }
}
