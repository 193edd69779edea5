/*
 * Stand-in for Google Play services maps: CameraUpdate, a move of the map camera made by
 * CameraUpdateFactory and applied by GoogleMap.animateCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private static final float MAX_ZOOM = 21f;

    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = null;
    }

    CameraUpdate(LatLngBounds bounds) {
        this.target = null;
        this.zoom = Float.NaN;
        this.bounds = bounds;
    }

    CameraPosition apply(CameraPosition current) {
        if (bounds != null) {
            return new CameraPosition(bounds.getCenter(), zoomToFit(bounds));
        }
        return new CameraPosition(target, zoom);
    }

    /**
     * The largest zoom at which the box fits in one 256-pixel world tile, the world being 360
     * degrees wide and 180 high at zoom 0. The map view's size and any padding are not modelled.
     */
    private static float zoomToFit(LatLngBounds bounds) {
        double latSpan = bounds.northeast.latitude - bounds.southwest.latitude;
        double lngSpan = bounds.northeast.longitude - bounds.southwest.longitude;
        double zoom = MAX_ZOOM;
        if (lngSpan > 0) {
            zoom = Math.min(zoom, Math.log(360 / lngSpan) / Math.log(2));
        }
        if (latSpan > 0) {
            zoom = Math.min(zoom, Math.log(180 / latSpan) / Math.log(2));
        }
        return (float) Math.max(0, zoom);
    }
}
