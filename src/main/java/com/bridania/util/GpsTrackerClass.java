/*
 * Gets the device location through LocationManager. One tracker is kept per asking context.
 * getLocation registers this class for updates on each enabled provider and takes a last known fix
 * if one exists. Later fixes arrive in onLocationChanged and replace the stored one. The
 * coordinate getters read whatever fix is stored.
 */
package com.bridania.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * The device's location from the GPS or network provider.
 */
public class GpsTrackerClass implements LocationListener {

	/**
	 * Updates come at most once a minute, and only after the device has moved 10 metres.
	 */
	private static final long MIN_TIME_BW_UPDATES = 60000;
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;
	private static GpsTrackerClass instance;

	private Context context;
	private boolean canGetLocation;
	private Location location;

	private GpsTrackerClass(Context context) {
		this.context = context;
	}

	/**
	 * One tracker for the activity that asks; a new activity gets a new one.
	 */
	public static GpsTrackerClass getInstance(Context context) {
		// The contexts are compared by identity, so a different activity replaces the shared
		// instance and the old one's stored fix.
		if (instance == null || instance.context != context) {
			instance = new GpsTrackerClass(context);
		}
		return instance;
	}

	public Location getLocation() {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Reset on each call; it turns true if at least one provider is enabled, even when neither
		// has a last known fix.
		canGetLocation = false;
		try {
			// GPS is tried before the network. The loop stops at the first enabled provider that
			// has a last fix, so the network is registered only when GPS is off or has none.
			for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
				if (locationManager.isProviderEnabled(provider)) {
					canGetLocation = true;
					locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
					Location last = locationManager.getLastKnownLocation(provider);
					if (last != null) {
						location = last;
						break;
					}
				}
			}
		} catch (SecurityException e) {
			// Thrown when the location permission is missing; the method then returns the fix
			// stored earlier, or null.
			e.printStackTrace();
		}
		return location;
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		// 0 when no fix has been stored yet.
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0;
	}

	/**
	 * Offers the location settings when no provider is on.
	 */
	public void showSettingsAlert() {
		new AlertDialog.Builder(context).setTitle("GPS settings")
				.setMessage("GPS is not enabled. Do you want to go to settings menu?")
				.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}).show();
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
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
