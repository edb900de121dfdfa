/*
 * Robolectric tests that walk the app's start: SplashScreen asks for storage, fills the sync
 * tables and opens either the Instruction tutorial or Main, and Main loads its page, syncs every
 * table and starts push-token registration. Each test builds its activities fresh. The app,
 * preferences, tables and server they check are not declared here and come from AppTestBase. A
 * test that needs a later state, such as the notification test, grants storage or clears the
 * first-use flag before it launches. The last test runs RegistrationIntentService itself, because
 * Robolectric only records the service start that Main asks for.
 */
package com.bridania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.bridania.activity.Instruction;
import com.bridania.activity.Main;
import com.bridania.activity.SplashScreen;
import com.bridania.constant.Constant;
import com.bridania.familymartapppoints.JSinterface;
import com.bridania.familymartapppoints.R;
import com.bridania.pushnotification.RegistrationIntentService;
import com.bridania.util.AppPreference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTestBase {

	/**
	 * One-entry array of the permission the splash must request; only index 0 is ever compared.
	 */
	private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

	/**
	 * setup() drives the activity through create, start and resume, so a permission request made
	 * while starting up is already recorded when this returns.
	 */
	private SplashScreen launch(Intent intent) {
		return Robolectric.buildActivity(SplashScreen.class, intent).setup().get();
	}

	@Test
	public void splashAsksForStorageSeedsTheTablesAndOpensTheTutorial() throws Exception {
		SplashScreen splash = launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		assertEquals(STORAGE[0], shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
		answerPermission(splash, 2, STORAGE[0], true);
		assertEquals(Instruction.class.getName(), awaitStarted(splash).getComponent().getClassName());
		// Every table listed in Constant.ITEMTOSYNC must exist as an empty JSON array right after
		// the grant, before any sync has run.
		for (String name : Constant.ITEMTOSYNC) {
			assertEquals("[]", table(name));
		}
		// Reads with a default of 0, so a version that was never written fails here instead of
		// passing.
		assertEquals(1, AppPreference.getVersion(Constant.PREF_VERSION, 0));
	}

	@Test
	public void deniedStorageIsAskedAgainWhileARationaleIsOfferedElseTheSettingsAlertShows() throws Exception {
		SplashScreen splash = launch(new Intent(Intent.ACTION_MAIN));
		// With a rationale on offer, a denial must lead to a fresh request; assertNotSame checks
		// identity because the new request names the same permission.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
		Object firstRequest = shadowOf(splash).getLastRequestedPermission();
		answerPermission(splash, 2, STORAGE[0], false);
		assertNotSame(firstRequest, shadowOf(splash).getLastRequestedPermission());
		// Turning the rationale off stands for "don't ask again", so the next denial must show the
		// alert that leads to the app's details settings.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], false);
		answerPermission(splash, 2, STORAGE[0], false);
		awaitAlert("Help us make this app run better");
		tapAlert(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted(splash).getAction());
	}

	@Test
	public void aNotificationLaunchHandsItsMessageToMain() throws Exception {
		grantStorage();
		// First use is switched off so the splash goes to Main; in the first test it is on and
		// Instruction opens instead.
		AppPreference.setBoolean(Constant.PREF_FIRSTUSE, false);
		SplashScreen splash = launch(new Intent(Constant.NOTIFICATION).putExtra(Constant.MESSAGE, "Double points today"));
		Intent next = awaitStarted(splash);
		assertEquals(Main.class.getName(), next.getComponent().getClassName());
		// Main is built from the very intent the splash started, so the Constant.MESSAGE extra
		// reaches it and is shown as the latest alert.
		Robolectric.buildActivity(Main.class, next).setup();
		assertEquals("Double points today", String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
	}

	@Test
	public void theTutorialPagesThroughTheHelpImagesAndOpensMain() throws Exception {
		Instruction instruction = Robolectric.buildActivity(Instruction.class).setup().get();
		ViewPager pager = instruction.findViewById(R.id.pager);
		// The navigation bar is found by position as the second child of MainFrame, with the arrow
		// at index 1 and the skip button at index 2; reordering that layout breaks these casts.
		FrameLayout navigation = (FrameLayout) ((FrameLayout) instruction.findViewById(R.id.MainFrame)).getChildAt(1);
		View arrow = navigation.getChildAt(1);
		Button skip = (Button) navigation.getChildAt(2);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(View.VISIBLE, skip.getVisibility());
		pager.setCurrentItem(1);
		// Idling the main looper lets the page-change handling run before any visibility is
		// checked.
		shadowOf(instruction.getMainLooper()).idle();
		assertEquals(View.GONE, skip.getVisibility());
		assertEquals(View.GONE, arrow.getVisibility());
		Button done = pageButton(pager, 1);
		assertEquals("Done", done.getText().toString());
		done.performClick();
		// getNextStartedActivity removes the start it returns, so the check after the skip click
		// sees only the start that skip caused.
		assertEquals(Main.class.getName(), shadowOf(instruction).getNextStartedActivity().getComponent().getClassName());
		pager.setCurrentItem(0);
		skip.performClick();
		assertEquals(Main.class.getName(), shadowOf(instruction).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mainLoadsThePageSyncsEveryTableOnFirstUseAndRegistersThePushToken() throws Exception {
		Main main = startMain(true);
		assertEquals("file:///android_asset/defaultpage/index.html", lastUrl(main));
		assertTrue(shadowOf(main.webView).getJavascriptInterface("nativeInterface") instanceof JSinterface);
		// The sync runs in the background, so the test waits until rows from both tables show up
		// before it checks the rest.
		await(() -> table("settings").contains("support_email") && table("socialtable").contains("facebook"));
		assertTrue(table("producttable").contains("P001"));
		// Reads with a default of true, so the check fails unless the first-use sync wrote false.
		assertEquals(false, AppPreference.getBoolean(Constant.PREF_FIRSTUSE, true));
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());
		// Runs the service Main asked for, using the recorded intent and start id 1.
		Robolectric.buildService(RegistrationIntentService.class, service).create().startCommand(0, 1);
		// Waits until the service marks the token as sent in the default preferences.
		await(() -> android.preference.PreferenceManager.getDefaultSharedPreferences(app).getBoolean("sentTokenToServer", false));
		// The token kept in "push_token" by the FirebaseInstanceId stub must be among the gcmids
		// the server received.
		assertTrue(server.tokens().contains(app.getSharedPreferences("push_token", 0).getString("token", null)));
	}
}
