/*
 * Stand-in for Google Play services maps: Marker, a marker placed on a GoogleMap. It keeps the
 * position, title and icon its MarkerOptions had when it was added.
 */
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {

    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;
    private final List<Marker> owner;

    // Made by GoogleMap.addMarker; owner is the map's list of markers, which remove() leaves.
    public Marker(MarkerOptions options, List<Marker> owner) {
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
        this.owner = owner;
    }

    public void remove() {
        owner.remove(this);
    }

    // Test hook (not called by the app): the marker's position.
    public LatLng getPosition() {
        return position;
    }

    // Test hook (not called by the app): the marker's title, or null if it has none.
    public String getTitle() {
        return title;
    }

    // Test hook (not called by the app): the marker's icon, or null if it has none.
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
