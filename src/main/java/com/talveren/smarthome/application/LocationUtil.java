package com.talveren.smarthome.application;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

/**
 * Keeps the phone's last known position and its city, read from the system location service.
 */
public class LocationUtil implements LocationListener {
	public double mLatitude;
	public double mLongitude;
	public String mCity;
	private Context mContext;
	private LocationManager mLocationManager;

	public LocationUtil(Context context) {
		mContext = context;
	}

	public void initLocation() {
		mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (mLocationManager == null) return;
		try {
			for (String provider : mLocationManager.getProviders(true)) {
				Location last = mLocationManager.getLastKnownLocation(provider);
				if (last != null) {
					onLocationChanged(last);
					break;
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
		requerstLocation();
	}

	/** Asks once more for the current position; the answer updates the fields. */
	public void requerstLocation() {
		if (mLocationManager == null) return;
		try {
			for (String provider : mLocationManager.getProviders(true)) {
				if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
					mLocationManager.requestSingleUpdate(provider, this, Looper.getMainLooper());
				}
			}
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onLocationChanged(final Location location) {
		mLatitude = location.getLatitude();
		mLongitude = location.getLongitude();
		new Thread() {
			@Override
			public void run() {
				try {
					List<Address> list = new Geocoder(mContext).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
					if (list != null && !list.isEmpty() && list.get(0).getLocality() != null) {
						mCity = list.get(0).getLocality();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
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
}
