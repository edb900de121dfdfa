/*
 * The screen's size in pixels, read once when the object is built.
 */
package com.bridania.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * The screen's size in pixels.
 */
public class ScreenSize {

	private DisplayMetrics displayMetrics = new DisplayMetrics();

	public ScreenSize(Activity activity) {
		// Metrics are read only here, so a later rotation is not reflected.
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
	}

	public int getWidth() {
		return displayMetrics.widthPixels;
	}

	public int getHeight() {
		return displayMetrics.heightPixels;
	}
}
