/*
 * Shared setup for the app's Robolectric tests. A static block starts one PointsServer for the
 * whole test class and publishes its URL as a system property before any test runs, so accounts
 * created by one test stay on the server for the next. Each test's @Before clears the app's static
 * singletons and rebinds preferences to the fresh Application. The helpers then drive Main and its
 * JSinterface, and poll the main looper with await until the page gets a URL, an activity is
 * started or an alert appears. Permission answers are fed in the way the framework delivers them.
 */
package com.bridania;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bridania.activity.Main;
import com.bridania.constant.Constant;
import com.bridania.familymartapppoints.JSinterface;
import com.bridania.familymartapppoints.R;
import com.bridania.familymartapppoints.UserRequestPermission;
import com.bridania.util.AppPreference;
import com.bridania.util.Util;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import pointsserver.PointsServer;

/** Runs the app in Robolectric against the points server stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static PointsServer server;

	static {
		try {
			// If the server cannot start, the IllegalStateException makes class initialisation
			// fail, so no test in a subclass runs.
			server = PointsServer.start(0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		System.setProperty("bridania.url", server.url());
	}

	protected Application app;

	@Before
	public void resetApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// JSinterface.instance and UserRequestPermission's private static "instance" would
		// otherwise carry the previous test's objects, bound to an old activity, into this test.
		JSinterface.instance = null;
		Field instance = UserRequestPermission.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Runs after app is set, so the preferences belong to this test's Application.
		AppPreference.SetPref(app);
	}

	/** The user's answer to the activity's permission request, delivered as the system does. */
	protected void answerPermission(Activity activity, int requestCode, String permission, boolean granted) {
		if (granted) {
			// The shadow grant comes first, so checkSelfPermission agrees with the answer. A
			// denial revokes nothing, so callers that want a refused permission must call
			// denyPermissions themselves.
			shadowOf(app).grantPermissions(permission);
		}
		Intent answer = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{permission})
				.putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{granted ? 0 : -1});
		// The "@android:requestPermissions:" prefix routes this result to
		// onRequestPermissionsResult instead of onActivityResult, as the framework does.
		shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", requestCode, Activity.RESULT_OK, answer);
	}

	/** The next activity the app started, past the system's permission requests. */
	protected Intent nextStarted(Activity activity) {
		Intent next = shadowOf(activity).getNextStartedActivity();
		// requestPermissions is recorded as a started REQUEST_PERMISSIONS activity. These entries
		// are consumed and skipped, so a test sees only the app's own starts, or null when none is
		// left.
		while (next != null && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) {
			next = shadowOf(activity).getNextStartedActivity();
		}
		return next;
	}

	/** Waits for the next activity the app starts. */
	protected Intent awaitStarted(Activity activity) throws Exception {
		// A one-element array, because the lambda may only capture an effectively final local. It
		// keeps the intent found on the successful poll.
		Intent[] next = new Intent[1];
		await(() -> (next[0] = nextStarted(activity)) != null);
		return next[0];
	}

	/** The button at the bottom of a tutorial page. */
	protected Button pageButton(ViewPager pager, int page) {
		FrameLayout holder = ((FrameLayout) pager.getChildAt(page)).findViewById(R.id.frameHolder);
		// Expects the page's frameHolder to hold a FrameLayout whose first child is the Button.
		// Any other layout fails here with a ClassCastException or a NullPointerException.
		return (Button) ((FrameLayout) holder.getChildAt(0)).getChildAt(0);
	}

	/** Installs an activity on the device that answers the intent. */
	protected void installActivityFor(Intent intent) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "other.app";
		info.activityInfo.name = "other.app.Activity";
		// The intent then resolves through the PackageManager. This matters once
		// checkActivities(true) makes unresolved starts throw. The package and class names are
		// never launched.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	protected void grantStorage() {
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	protected Main startMain() {
		return startMain(false);
	}

	/** Main as SplashScreen or Instruction opens it: storage granted, the app's folders made. */
	protected Main startMain(boolean firstUse) {
		grantStorage();
		// The json and image folders exist before setup(), which runs the activity's create, start
		// and resume.
		Util.getDataApplicationFolder(app, Constant.PROJECT_NAME, "json").mkdirs();
		Util.getDataApplicationFolder(app, Constant.PROJECT_NAME, "image").mkdirs();
		// Written before the activity is built, so the value is in place while setup() runs.
		AppPreference.setBoolean(Constant.PREF_FIRSTUSE, firstUse);
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		return controller.get();
	}

	/** Registers a new member through the page and logs it in; returns its e-mail. */
	protected String registerAndLogin(Main main, String password) throws Exception {
		// nanoTime makes every address unique, since the server is shared by all tests in the JVM
		// and keeps earlier registrations.
		String email = "m" + System.nanoTime() + "@example.com";
		// The JSON is built by concatenation, so the password must not contain a quote or a
		// backslash.
		page().registration("{\"email\":\"" + email + "\",\"password\":\"" + password + "\",\"fname\":\"Ana\"}");
		// Each step waits for its own callback, so login only starts after the registration has
		// finished.
		awaitUrl(main, "javascript:registrationCallback()");
		page().loginUserWithPW(email, password);
		awaitUrl(main, "javascript:loginCallback()");
		return email;
	}

	protected JSinterface page() {
		// Null until the app creates an interface after resetApp has cleared it.
		return JSinterface.instance;
	}

	protected String lastUrl(Main main) {
		return shadowOf(main.webView).getLastLoadedUrl();
	}

	/** The table's file as the app wrote it, "" when there is none. */
	protected String table(String name) {
		try {
			// The path is JSONPATH plus name plus ".json". A missing or unreadable file gives ""
			// instead of an exception.
			return Util.getStringFromFile(Constant.JSONPATH + name + ".json");
		} catch (java.io.IOException e) {
			return "";
		}
	}

	/** Lets the UI thread and the background tasks run until the condition holds. */
	protected void await(Callable<Boolean> condition) throws Exception {
		// At most 500 rounds with 20 ms sleeps, about 10 seconds plus the time spent idling.
		// Idling the main looper runs callbacks that background tasks posted to the UI thread. An
		// exception from the condition ends the wait at once.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		// One last check after the final sleep. A condition that is still false fails the test
		// with "timed out".
		assertTrue("timed out", condition.call());
	}

	protected void awaitUrl(Main main, String url) throws Exception {
		// Compares with the last URL only, so a URL that was replaced by a later load before a
		// poll is never seen.
		await(() -> url.equals(lastUrl(main)));
	}

	/** Taps a button of the latest alert. */
	protected void tapAlert(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling runs the work the click posted, such as dismissing the dialog or starting an
		// activity.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for a shown alert with that title and returns its message. */
	protected String awaitAlert(String title) throws Exception {
		// The alert must be both showing and carrying this exact title. An older dialog with
		// another title keeps the wait going.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())));
		// String.valueOf turns a null message into "null" instead of throwing.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}
