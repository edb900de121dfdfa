/*
 * Reads this device's push token from Firebase and reports it through the Callback set beforehand.
 */
package com.bridania.pushnotification;

import android.content.Context;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Asks the push service for this device's token.
 */
public class FcmHelper {

	private Context context;
	private Callback callback;

	public FcmHelper(Context context) {
		this.context = context;
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void getFcmID() {
		// Synchronous; getToken returns null while no token has been issued yet, which goes to
		// onError.
		String token = FirebaseInstanceId.getInstance(context).getToken();
		if (token != null) {
			callback.onSucces(token);
		} else {
			callback.onError();
		}
	}

	public interface Callback {
		void onSucces(String token);

		void onError();
	}
}
