/*
 * Shows error alerts for an Activity context. Each alert is posted to that activity's UI thread,
 * so callers on worker threads may use it. hasKeyError, with checkIfResponseIsError as its alias,
 * tells a server refusal from a normal reply by looking for the error key.
 */
package com.bridania.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.bridania.constant.DisplayMessage;
import com.bridania.constant.JsonKey;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.IOException;
import java.net.ConnectException;

/**
 * Error alerts; callable from any thread, they show on the UI thread.
 */
public class GlobalAlert {

	/**
	 * Must be an Activity; show casts it to reach runOnUiThread.
	 */
	private Context context;

	public GlobalAlert(Context context) {
		this.context = context;
	}

	/**
	 * @param param {Boolean cancelable, String title, String message}
	 */
	public void showPopUpError(Object[] param) {
		show((Boolean) param[0], (String) param[1], (String) param[2]);
	}

	/**
	 * The order matters: ConnectException is a subclass of IOException, so it is tested first. A
	 * refused connection gets INTERNET_CONNECTION_PROBLEM, a timeout or other I/O failure gets
	 * FAILED_TO_CONNECT, and anything else gets FAILED_HTTP_REQUEST.
	 */
	public void alertError(Exception error, String title) {
		String message;
		if (error instanceof JSONException) {
			message = DisplayMessage.INVALID_JSON_FORMAT;
		} else if (error instanceof ConnectException) {
			message = DisplayMessage.INTERNET_CONNECTION_PROBLEM;
		} else if (error instanceof IOException) {
			message = DisplayMessage.FAILED_TO_CONNECT;
		} else {
			message = DisplayMessage.FAILED_HTTP_REQUEST;
		}
		show(true, title, message);
	}

	private void show(final boolean cancelable, final String title, final String message) {
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(context).setTitle(title).setMessage(message)
						.setCancelable(cancelable).setPositiveButton("OK", null).show();
			}
		});
	}

	/**
	 * The reply is the server's refusal: its first object holds the error key.
	 */
	public static boolean checkIfResponseIsError(JSONArray jsonArray) {
		return hasKeyError(jsonArray);
	}

	/**
	 * Only the first element is checked: [{"error":1,"description":"..."}] is true, [{"data":...}]
	 * is false, and an empty array or one whose first element is not an object is false.
	 */
	public static boolean hasKeyError(JSONArray jsonArray) {
		return jsonArray.length() > 0 && jsonArray.optJSONObject(0) != null
				&& jsonArray.optJSONObject(0).has(JsonKey.ERROR);
	}
}
