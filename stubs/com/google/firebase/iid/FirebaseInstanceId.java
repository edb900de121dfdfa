/*
 * Stand-in for the push service's token (Firebase), which can't be had here: it hands out a token
 * made on this device, kept in the app's own preferences so that it stays the same.
 */
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

	private final SharedPreferences preferences;

	private FirebaseInstanceId(Context context) {
		preferences = context.getSharedPreferences("push_token", Context.MODE_PRIVATE);
	}

	public static FirebaseInstanceId getInstance(Context context) {
		return new FirebaseInstanceId(context);
	}

	/**
	 * Never null here, unlike the real getToken, which gives null until a token has been issued.
	 */
	public synchronized String getToken() {
		String token = preferences.getString("token", null);
		if (token == null) {
			token = UUID.randomUUID().toString();
			preferences.edit().putString("token", token).commit();
		}
		return token;
	}
}
