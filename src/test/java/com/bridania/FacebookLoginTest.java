/*
 * Tests fbLogin by answering the login activity it starts for a result. The answer goes back to
 * Main, and the test watches what reaches the page, the loyalty table and the preferences. An
 * answer with an email logs the member in. One without an email makes the page ask for one and
 * then register it. A cancel must change nothing.
 */
package com.bridania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.bridania.activity.Main;
import com.bridania.util.AppPreference;
import com.facebook.login.LoginManager;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** fbLogin() through the sign-in stand-in's login screen and Main's own onActivityResult. */
public class FacebookLoginTest extends AppTestBase {

	private Main main;

	private void loginScreenAnswers(int resultCode, Intent user) {
		// Main must be built before fbLogin, since page() is only set once Main creates its
		// interface.
		main = startMain();
		page().fbLogin();
		IntentForResult login = shadowOf(main).getNextStartedActivityForResult();
		// Only LoginManager's login action is accepted as the started activity, so the result
		// below is delivered for that request.
		assertEquals(LoginManager.ACTION_LOGIN, login.intent.getAction());
		shadowOf(main).receiveResult(login.intent, resultCode, user);
	}

	@Test
	public void aLoginWithAnEmailLogsTheMemberIn() throws Exception {
		// The id is derived from the unique email, so each run logs in as a new member on the
		// shared server.
		String email = "fb" + System.nanoTime() + "@example.com";
		loginScreenAnswers(Activity.RESULT_OK, new Intent().putExtra("id", "id-" + email).putExtra("name", "Cris").putExtra("email", email));
		awaitUrl(main, "javascript:loginCallback()");
		// The member's profile sits in the second entry of the loyalty table.
		assertEquals(email, new JSONArray(table("loyaltytable")).getJSONObject(1).getJSONObject("profile").getString("email"));
		assertEquals("Cris", AppPreference.getString("displayName", ""));
		assertEquals("true", AppPreference.getString("isLogin", ""));
	}

	@Test
	public void aProfileWithoutEmailAsksForItAndRegistersWithIt() throws Exception {
		loginScreenAnswers(Activity.RESULT_OK, new Intent().putExtra("id", "id-" + System.nanoTime()).putExtra("name", "Dee"));
		awaitUrl(main, "javascript:showEmailInput()");
		// "false" is passed as the is-verified flag. The member is registered with this address
		// and the page gets saveEmailCallback.
		page().fbLoginWithEmailIsVerified("dee" + System.nanoTime() + "@example.com", "false");
		awaitUrl(main, "javascript:saveEmailCallback()");
		assertEquals("Registration successful. You may now log in with Facebook.", awaitAlert("Registration Completed"));
	}

	@Test
	public void aCancelSendsNothing() throws Exception {
		loginScreenAnswers(Activity.RESULT_CANCELED, null);
		// The sleep gives any background work time to start, and the idle runs what it posted,
		// before the page, alerts and preferences are checked.
		Thread.sleep(300);
		shadowOf(main.getMainLooper()).idle();
		assertEquals("file:///android_asset/defaultpage/index.html", lastUrl(main));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("", AppPreference.getString("isLogin", ""));
	}
}
