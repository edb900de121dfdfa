/*
 * Keeps a single progress dialog per instance. setProgressDialog must run first with an Activity,
 * because both show and dismiss post their work to that activity's UI thread.
 */
package com.bridania.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * One progress dialog; it may be shown or dismissed from any thread, it always does so on the UI
 * thread of its activity.
 */
public class DialogSnippet {

	private Activity activity;
	private ProgressDialog progressDialog;

	public void setProgressDialog(Context context) {
		// The cast fails for a context that is not an Activity.
		activity = (Activity) context;
	}

	public void showProgressDialog() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Created on the first show and reused after that, so repeated shows never stack
				// dialogs.
				if (progressDialog == null) {
					progressDialog = new ProgressDialog(activity);
					progressDialog.setMessage("Please wait...");
					progressDialog.setCancelable(false);
				}
				// Skipped while the activity is finishing, so no dialog is attached to a window
				// that is going away.
				if (!progressDialog.isShowing() && !activity.isFinishing()) {
					progressDialog.show();
				}
			}
		});
	}

	public void dismissProgressDialog() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A dismiss before any show, or a second dismiss, does nothing.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});
	}
}
