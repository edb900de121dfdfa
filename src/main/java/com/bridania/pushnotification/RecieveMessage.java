/*
 * Passes the extras of every broadcast it receives to the listener set by setCallback.
 */
package com.bridania.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Hands the extras of each message it receives to its callback.
 */
public class RecieveMessage extends BroadcastReceiver {

	private Callback callback;

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// With no listener set, the message is dropped.
		if (callback != null) {
			callback.onRecieveMessage(intent.getExtras());
		}
	}

	public interface Callback {
		void onRecieveMessage(Bundle data);
	}
}
