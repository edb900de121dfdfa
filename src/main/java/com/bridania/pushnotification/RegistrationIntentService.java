/*
 * Runs once per start intent on the IntentService worker thread. It reads the push token,
 * registers it with the server through ServerUtilities, and stores whether the reply was free of
 * the error key. Listeners then get the local broadcast.
 */
package com.bridania.pushnotification;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.bridania.util.GlobalAlert;
import com.bridania.util.Util;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONArray;

/**
 * Registers this device's push token with the server, notes whether that worked in
 * "sentTokenToServer", and tells the app with the local broadcast "registrationComplete".
 */
public class RegistrationIntentService extends IntentService {

	public RegistrationIntentService() {
		super("RegistrationIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Stays false unless the reply parses and is not a refusal; a null token, a network
		// failure or bad JSON all end in the catch with false.
		boolean sent = false;
		try {
			String token = FirebaseInstanceId.getInstance(this).getToken();
			sent = !GlobalAlert.hasKeyError(new JSONArray(ServerUtilities.get(token, Util.getDeviceId(this))));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// commit writes synchronously, so a receiver of the broadcast below already reads the new
		// value.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("sentTokenToServer", sent).commit();
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("registrationComplete"));
	}
}
