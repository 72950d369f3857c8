package com.ralroza.check.library;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound service that hands out the newest last-known fix of the GPS and network providers.
 */
public class GetUsersCurrentLocation extends Service {

	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		public GetUsersCurrentLocation getService() {
			return GetUsersCurrentLocation.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	// Null when neither provider has a fix or location permission is missing
	public Location getCurrentLocation() {
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
		return best;
	}
}
