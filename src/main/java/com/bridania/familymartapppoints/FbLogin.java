/*
 * Runs the Facebook login for the app. One shared instance registers itself with LoginManager
 * once, in its constructor. The activity passes its activity results to getCallbackManager(), so
 * LoginManager reaches this class. A successful login is followed by an asynchronous profile
 * request, whose result goes to the CallBack set through setCallback, as do cancels and errors.
 */
package com.bridania.familymartapppoints;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import org.json.JSONObject;

/**
 * Facebook login: the activity hands its results to getCallbackManager(); a login asks for the
 * user's profile and hands it to the CallBack.
 */
public class FbLogin implements FacebookCallback<LoginResult> {

	/**
	 * Created on first use, so the LoginManager registration happens only once per process.
	 */
	private static FbLogin instance;
	private CallbackManager callbackManager;
	private CallBack callBack;

	private FbLogin() {
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager, this);
	}

	public static synchronized FbLogin getInstance() {
		if (instance == null) {
			instance = new FbLogin();
		}
		return instance;
	}

	/**
	 * Replaces any earlier listener: only the last one set hears of a login, and it must be set
	 * before a login ends, since all three outcomes call it directly.
	 */
	public void setCallback(CallBack callBack) {
		this.callBack = callBack;
	}

	public CallbackManager getCallbackManager() {
		return callbackManager;
	}

	@Override
	public void onSuccess(LoginResult loginResult) {
		// The access token from the login is used to ask for the user's own profile; the callback
		// gets both the profile object and the response, so it can inspect a failed request.
		GraphRequest.newMeRequest(loginResult.getAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject object, GraphResponse response) {
				callBack.onComplete(object, response);
			}
		}).executeAsync();
	}

	@Override
	public void onCancel() {
		callBack.onCancel();
	}

	@Override
	public void onError(FacebookException error) {
		callBack.onError();
	}

	public interface CallBack {
		void onComplete(JSONObject object, GraphResponse response);

		void onError();

		void onCancel();
	}
}
