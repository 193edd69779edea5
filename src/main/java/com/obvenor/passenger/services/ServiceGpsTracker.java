package com.obvenor.passenger.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

import java.util.List;

/**
 * Gives the device's last known position. The callers create it with new and read the
 * coordinates straight away, so it is not started as a service and registers no listener:
 * the constructor reads LocationManager.getLastKnownLocation over the enabled providers and
 * keeps the most recent fix. Both values are 0 when there is no fix or no location permission.
 */
public class ServiceGpsTracker extends Service {

	private final Context mContext;
	private Location location;
	private double latitude;
	private double longitude;

	public ServiceGpsTracker(Context context) {
		this.mContext = context;
		getLocation();
	}

	private void getLocation() {
		LocationManager locationManager = (LocationManager) mContext
				.getSystemService(Context.LOCATION_SERVICE);
		if (locationManager == null) {
			return;
		}
		List<String> providers = locationManager.getProviders(true);
		for (String provider : providers) {
			Location last = null;
			try {
				last = locationManager.getLastKnownLocation(provider);
			} catch (SecurityException e) {
				// no location permission
			} catch (IllegalArgumentException e) {
				// provider went away
			}
			if (last != null && (location == null || last.getTime() > location.getTime())) {
				location = last;
			}
		}
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
