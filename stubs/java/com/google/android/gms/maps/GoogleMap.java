/*
 * Stand-in for Google Play services maps: GoogleMap, a map that draws nothing but keeps its
 * markers, its camera and its listeners. Once shown, and on each camera update, it calls the
 * camera change listener as a real map does. With the my-location layer on, it listens to the
 * Android LocationManager and passes each fix to the my-location listener.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    private static final float DEFAULT_ZOOM = 2f;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Marker> markers = new ArrayList<Marker>();
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), DEFAULT_ZOOM);

    private OnMapLoadedCallback mapLoadedCallback;
    private OnCameraChangeListener cameraChangeListener;
    private OnMyLocationChangeListener myLocationChangeListener;

    private Context context;
    private boolean loaded;
    private boolean myLocationEnabled;
    private boolean listeningToLocation;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (myLocationChangeListener != null) {
                myLocationChangeListener.onMyLocationChange(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    GoogleMap() {
    }

    /** Called by the map fragments when their view is made: the map has loaded. */
    void load(Context context) {
        this.context = context.getApplicationContext();
        loaded = true;
        if (myLocationEnabled) {
            startLocationUpdates();
        }
        postMapLoaded();
        postCameraPosition();
    }

    /** Called by the map fragments when their view goes: the map stops listening to locations. */
    void unload() {
        stopLocationUpdates();
        loaded = false;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public void clear() {
        markers.clear();
    }

    /**
     * Test hook (no called member lists the markers): a copy of the list of markers now on the
     * map, in the order they were added.
     */
    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    // The stand-in does not animate: the camera goes straight to its new position.
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.apply(cameraPosition);
        if (cameraChangeListener != null) {
            cameraChangeListener.onCameraChange(cameraPosition);
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The callback runs once, on the main looper, as soon as the map has loaded. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mapLoadedCallback = callback;
        if (loaded) {
            postMapLoaded();
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        cameraChangeListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationChangeListener = listener;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        if (enabled && loaded) {
            startLocationUpdates();
        } else if (!enabled) {
            stopLocationUpdates();
        }
    }

    private void postMapLoaded() {
        final OnMapLoadedCallback callback = mapLoadedCallback;
        if (callback == null) {
            return;
        }
        mapLoadedCallback = null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapLoaded();
            }
        });
    }

    /** As a real map does once it is shown, it reports its camera to the listener set by then. */
    private void postCameraPosition() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loaded && cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(cameraPosition);
                }
            }
        });
    }

    /** Listens to every provider the LocationManager has, except the passive one. */
    private void startLocationUpdates() {
        if (listeningToLocation || context == null) {
            return;
        }
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        listeningToLocation = true;
        for (String provider : locationManager.getAllProviders()) {
            if (LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                continue;
            }
            try {
                locationManager.requestLocationUpdates(provider, 0L, 0f, locationListener,
                        Looper.getMainLooper());
            } catch (SecurityException e) {
                // No location permission: this provider sends no fixes.
            } catch (IllegalArgumentException e) {
                // The provider went away meanwhile.
            }
        }
    }

    private void stopLocationUpdates() {
        if (!listeningToLocation) {
            return;
        }
        listeningToLocation = false;
        LocationManager locationManager =
                (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
            locationManager.removeUpdates(locationListener);
        }
    }
}
