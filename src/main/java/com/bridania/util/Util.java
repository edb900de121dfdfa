/*
 * Static helpers for files, the network state, the device id and strings.
 */
package com.bridania.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Util {

	/**
	 * The folder sub inside the app's private folder of the project, e.g. app_DemoShopSnapApp/json.
	 */
	public static File getDataApplicationFolder(Context context, String project, String sub) {
		// getDir creates a private folder named app_ plus project; the sub folder itself is not
		// created here.
		return new File(context.getDir(project, Context.MODE_PRIVATE), sub);
	}

	public static byte[] getBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		byte[] chunk = new byte[8192];
		int read;
		// Reads in 8192-byte chunks until read returns -1 at end of stream.
		while ((read = inputStream.read(chunk)) != -1) {
			buffer.write(chunk, 0, read);
		}
		// The caller's stream is closed here, so it can't be read again.
		inputStream.close();
		return buffer.toByteArray();
	}

	/**
	 * Writes text to path, replacing what was there; a failure is only printed.
	 */
	public static void writeFile(String path, String text) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			// Written as UTF-8, the same encoding getStringFromFile reads with.
			out.write(text.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String getStringFromFile(String path) throws IOException {
		return new String(getBytes(new FileInputStream(path)), "UTF-8");
	}

	public static boolean checkIntenetConnection(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// With no active network, getActiveNetworkInfo is null and the answer is false.
		return networkInfo != null && networkInfo.isConnected();
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static boolean isBlank(String value) {
		// Whitespace-only text counts as blank, e.g. "  " is blank.
		return value == null || value.trim().length() == 0;
	}

	public static String capatalizeString(String value) {
		if (isBlank(value)) {
			return value;
		}
		// Only the first character changes, e.g. "ana" becomes "Ana"; a blank value comes back
		// unchanged.
		return value.substring(0, 1).toUpperCase() + value.substring(1);
	}

	public static float pixelsToSp(Context context, float px) {
		// Divides by the font scale density, e.g. 36 px at a scaledDensity of 3 is 12 sp.
		return px / context.getResources().getDisplayMetrics().scaledDensity;
	}
}
