/*
 * Stand-in for Google Analytics, which can't be had here: it makes Trackers that keep what they
 * are sent and send nothing anywhere.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	/**
	 * Makes a new instance on each call; the real getInstance returns one shared instance.
	 */
	public static GoogleAnalytics getInstance(Context context) {
		return new GoogleAnalytics();
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker();
	}
}
