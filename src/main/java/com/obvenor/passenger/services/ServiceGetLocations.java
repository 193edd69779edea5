package com.obvenor.passenger.services;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.obvenor.cabstartuppassengerp.ActivityNearDriverMap;

/**
 * Started service that listens to the gps and network providers and broadcasts every new
 * position to the map screen: action ActivityNearDriverMap.ACTION, int extra "tag" = 1000020,
 * and the coordinates as double extras "lat" and "lng".
 */
public class ServiceGetLocations extends Service implements LocationListener {

	public static final int TAG_LOCATION_UPDATE = 1000020;
	private static final long MIN_TIME_MS = 10 * 1000;
	private static final float MIN_DISTANCE_M = 10;

	private LocationManager locationManager;
	private boolean listening = false;

	@Override
	public void onCreate() {
		super.onCreate();
		locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		listen();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		listen();
		return START_STICKY;
	}

	private void listen() {
		if (!listening && locationManager != null) {
			Location best = null;
			String[] providers = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
			for (String provider : providers) {
				try {
					if (locationManager.getProvider(provider) == null) {
						continue;
					}
					locationManager.requestLocationUpdates(provider, MIN_TIME_MS, MIN_DISTANCE_M, this);
					listening = true;
					Location last = locationManager.getLastKnownLocation(provider);
					if (last != null && (best == null || last.getTime() > best.getTime())) {
						best = last;
					}
				} catch (SecurityException e) {
					// no location permission
				} catch (IllegalArgumentException e) {
					// provider not present on this device
				}
			}
			// the screen gets a position at once instead of waiting for the first update
			if (best != null) {
				sendLocation(best);
			}
		}
	}

	private void sendLocation(Location location) {
		Intent update = new Intent(ActivityNearDriverMap.ACTION);
		// only this app's receiver gets the position
		update.setPackage(getPackageName());
		update.putExtra("tag", TAG_LOCATION_UPDATE);
		update.putExtra("lat", location.getLatitude());
		update.putExtra("lng", location.getLongitude());
		sendBroadcast(update);
	}

	@Override
	public void onLocationChanged(Location location) {
		if (location != null) {
			sendLocation(location);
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

	@Override
	public void onDestroy() {
		if (locationManager != null) {
			try {
				locationManager.removeUpdates(this);
			} catch (SecurityException e) {
				// nothing was registered
			}
		}
		listening = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
