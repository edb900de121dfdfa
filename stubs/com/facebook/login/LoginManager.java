/*
 * Stand-in for the Facebook SDK's login: it starts the host's login screen (action
 * ACTION_LOGIN, the asked permissions in EXTRA_PERMISSIONS) for a result. RESULT_OK with the
 * user's "id" (and "name", "email" when given) in the extras is a login; RESULT_OK without an id
 * is an error; anything else is a cancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {

	public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
	public static final String EXTRA_PERMISSIONS = "permissions";
	public static final int REQUEST_CODE = 0xface;

	private static LoginManager instance;

	public static synchronized LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	/**
	 * Only a CallbackManager from this stub's Factory works here; any other throws
	 * ClassCastException at this cast.
	 */
	public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
		((CallbackManager.Registry) callbackManager).register(REQUEST_CODE, new CallbackManager.ResultCallback() {
			@Override
			public boolean onActivityResult(int resultCode, Intent data) {
				if (resultCode != Activity.RESULT_OK) {
					callback.onCancel();
				} else if (data == null || data.getStringExtra("id") == null) {
					callback.onError(new FacebookException("The login gave no user"));
				} else {
					callback.onSuccess(new LoginResult(new AccessToken(data.getExtras())));
				}
				return true;
			}
		});
	}

	/**
	 * The real SDK opens its own login activity or browser, not a host action carrying
	 * EXTRA_PERMISSIONS.
	 */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		Intent login = new Intent(ACTION_LOGIN);
		login.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<String>(permissions));
		activity.startActivityForResult(login, REQUEST_CODE);
	}
}
