/*
 * Stand-in for the Facebook SDK: hands an activity's result to the callback registered for its
 * request code.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {

	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return new Registry();
		}
	}

	class Registry implements CallbackManager {

		private final Map<Integer, ResultCallback> callbacks = new HashMap<Integer, ResultCallback>();

		public void register(int requestCode, ResultCallback callback) {
			callbacks.put(requestCode, callback);
		}

		@Override
		public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
			// An unregistered request code gives false here, while the SDK first tries its static
			// callbacks.
			ResultCallback callback = callbacks.get(requestCode);
			return callback != null && callback.onActivityResult(resultCode, data);
		}
	}

	interface ResultCallback {
		boolean onActivityResult(int resultCode, Intent data);
	}
}
