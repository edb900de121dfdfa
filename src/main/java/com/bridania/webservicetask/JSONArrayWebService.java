/*
 * Runs one HTTP request through WebseriveTaskUtil on a background thread. The background step
 * returns the reply text, or the exception it caught. The UI thread records the result and passes
 * it to the TaskFinish. Because the listener is set only after execute, the result, the cancel
 * flag and the listener are guarded by this object's lock, and answer hands the result over at
 * most once, whichever side comes last.
 */
package com.bridania.webservicetask;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;

/**
 * One request off the UI thread: execute(new Object[]{url, method, HashMap query, HashMap form}),
 * then setOnTaskFinish; the TaskFinish gets the reply text, the exception, or the cancel.
 */
public class JSONArrayWebService extends AsyncTask<Object, Void, Object> {

	private TaskFinish taskFinish;
	/**
	 * Non-null once onPostExecute ran; it is either the reply text or an Exception.
	 */
	private Object result;
	private boolean cancelled;

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object... params) {
		try {
			return WebseriveTaskUtil.httpRequest((String) params[0], (String) params[1],
					(HashMap<String, String>) params[2], (HashMap<String, String>) params[3]);
		} catch (Exception e) {
			// Returned rather than thrown, so onPostExecute can send it to the error callback.
			return e;
		}
	}

	/**
	 * Called after execute; a task that has already ended answers on the UI thread all the same.
	 */
	public synchronized void setOnTaskFinish(TaskFinish taskFinish) {
		this.taskFinish = taskFinish;
		// If the task has already ended, onPostExecute found no listener, so the answer is posted
		// to the main looper here instead.
		if (result != null || cancelled) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					answer();
				}
			});
		}
	}

	@Override
	protected synchronized void onPostExecute(Object result) {
		this.result = result;
		answer();
	}

	@Override
	protected synchronized void onCancelled() {
		cancelled = true;
		answer();
	}

	private synchronized void answer() {
		TaskFinish finish = taskFinish;
		if (finish == null) {
			return;
		}
		// Cleared before calling, so a second call to answer does nothing and each task reports
		// once.
		taskFinish = null;
		// A cancel wins over any result, then an Exception result goes to the error callback, and
		// anything else is passed on as the reply.
		if (cancelled) {
			finish.OnTaskCancel();
		} else if (result instanceof Exception) {
			finish.OnTasKError((Exception) result);
		} else {
			finish.OnTaskFihishedEvent(result);
		}
	}

	public static JSONArray objectToJsonArray(Object result) throws JSONException {
		// Parses the reply's text form, so a reply that is not a JSON array throws JSONException.
		return new JSONArray(result.toString());
	}
}
