/*
 * Stand-in for the Facebook SDK's app events: it logs nothing anywhere.
 */
package com.facebook.appevents;

import android.app.Activity;

public class AppEventsLogger {

	/**
	 * The real activateApp logs an app activation event; this does nothing.
	 */
	public static void activateApp(Activity activity) {
	}

	public static void deactivateApp(Activity activity) {
	}
}
