/*
 * Holds the one analytics Tracker, created the first time it is asked for.
 */
package com.bridania.familymartapppoints;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The app, with its one analytics Tracker.
 */
public class AnalyticsApplication extends Application {

	public static final String TRACKING_ID = "YOUR_TRACKING_ID";
	private Tracker mTracker;

	/**
	 * Synchronized, so two threads that ask at the same time still share one Tracker.
	 */
	public synchronized Tracker getDefaultTracker() {
		if (mTracker == null) {
			mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
		}
		return mTracker;
	}
}
