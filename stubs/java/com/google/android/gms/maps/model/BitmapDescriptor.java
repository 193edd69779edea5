/*
 * Stand-in for Google Play services maps: BitmapDescriptor, the image of a marker, here just the
 * drawable resource it was made from.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    // Test hook (not called by the app): the drawable resource the image was made from.
    public int getResourceId() {
        return resourceId;
    }
}
