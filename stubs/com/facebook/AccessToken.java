/*
 * Stand-in for the Facebook SDK: the signed-in user, with the fields the login screen gave.
 */
package com.facebook;

import android.os.Bundle;

/**
 * Holds profile fields, not the token string, user id or expiry of the real AccessToken.
 */
public class AccessToken {

	private final Bundle user;

	public AccessToken(Bundle user) {
		this.user = user;
	}

	Bundle getUser() {
		return user;
	}
}
