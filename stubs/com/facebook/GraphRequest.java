/*
 * Stand-in for the Facebook SDK: the request for the signed-in user's profile, answered from the
 * fields the login screen gave.
 */
package com.facebook;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

	private final AccessToken accessToken;
	private final GraphJSONObjectCallback callback;

	private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		this.accessToken = accessToken;
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, callback);
	}

	/**
	 * Answers at once on the caller's thread; the real executeAsync makes a network call and
	 * answers later.
	 */
	public void executeAsync() {
		JSONObject profile = new JSONObject();
		try {
			for (String field : accessToken.getUser().keySet()) {
				profile.put(field, accessToken.getUser().getString(field));
			}
		} catch (JSONException e) {
			throw new FacebookException(e.getMessage());
		}
		callback.onCompleted(profile, new GraphResponse());
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}
}
