/*
 * Stand-in for the Facebook SDK (a sign-in service, not rebuilt here). The login screen is the
 * host's: LoginManager starts it for a result, and the result's extras carry the signed-in user's
 * fields (id, name, email when given).
 */
package com.facebook;

import android.content.Context;

/**
 * The real sdkInitialize reads the app id and loads settings; here nothing happens.
 */
public final class FacebookSdk {

	/**
	 * Nothing to set up: the stand-in keeps no settings.
	 */
	public static void sdkInitialize(Context context) {
	}
}
