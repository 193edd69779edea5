/*
 * Stand-in for Google Play services maps: CameraPosition, the point the map camera looks at and
 * its zoom level.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

    public final LatLng target;
    public final float zoom;

    // Made by GoogleMap when a camera update moves the camera.
    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
