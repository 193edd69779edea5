/*
 * Stand-in for Google Play services maps: UiSettings, the on-map controls of a GoogleMap. The
 * stand-in map draws no controls, so it only keeps the setting.
 */
package com.google.android.gms.maps;

public final class UiSettings {

    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
