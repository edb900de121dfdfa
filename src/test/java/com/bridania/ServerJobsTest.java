/*
 * Drives the JSinterface calls that talk to the points server: first-use sync, registration,
 * login, table sync, account details, merchants, vouchers and password change. Each call runs in
 * the background and reports to the page with a javascript: callback URL, or with an alert on
 * failure, which the tests wait for. Failures come from bad credentials, a missing network or a
 * rejected table name. The server runs for the whole class and keeps its members, so every test
 * registers a new e-mail through registerAndLogin.
 */
package com.bridania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.bridania.activity.Main;
import com.bridania.constant.Constant;
import com.bridania.constant.FunctionAndParameter;
import com.bridania.familymartapppoints.AnalyticsApplication;
import com.bridania.util.AppPreference;
import com.bridania.util.Util;
import com.bridania.webservicetask.WebseriveTaskUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The page's calls that talk to the points server. */
public class ServerJobsTest extends AppTestBase {

	@Test
	public void firstUseCountsTheTablesThatFailedToSyncAndOkLoadsTheMerchantList() throws Exception {
		String server = FunctionAndParameter.API_URL;
		// API_URL is a static field, so pointing it at an address the server does not serve makes
		// every first-use sync fail. The alert then counts 5 failed tables.
		FunctionAndParameter.API_URL = "http://127.0.0.1:1/api.php";
		Main main;
		try {
			main = startMain(true);
			assertEquals("There are 5 Item(s) That Were Unable to Sync ", awaitAlert("Syncing"));
		} finally {
			// Restored in finally, so later tests reach the real server even if the assertion
			// fails, and before the tap, so the merchant list below loads from it.
			FunctionAndParameter.API_URL = server;
		}
		tapAlert(AlertDialog.BUTTON_NEUTRAL);
		awaitUrl(main, "javascript:getMerchantListCallback()");
		assertTrue(table("merchantlist").contains("M01"));
	}

	@Test
	public void registrationThenLoginStoresTheMemberAndCallsThePage() throws Exception {
		Main main = startMain();
		String email = "m" + System.nanoTime() + "@example.com";
		page().registration("{\"email\":\"" + email + "\",\"password\":\"pw1\",\"fname\":\"Ana\"}");
		awaitUrl(main, "javascript:registrationCallback()");
		assertEquals("Registration successful. You may now log in.", awaitAlert("Registration Completed"));
		page().loginUserWithPW(email, "pw1");
		awaitUrl(main, "javascript:loginCallback()");
		// The second entry of the loyalty table holds the profile. The preference checks below
		// compare against its memberID and qrApp fields.
		JSONObject profile = new JSONArray(table("loyaltytable")).getJSONObject(1).getJSONObject("profile");
		assertEquals(email, profile.getString("email"));
		assertEquals("true", AppPreference.getString("isLogin", ""));
		assertEquals(profile.getString("memberID"), AppPreference.getString(FunctionAndParameter.MEMBER_ID, ""));
		assertEquals(profile.getString("qrApp"), AppPreference.getString("qrApp", ""));
		assertEquals("Ana", AppPreference.getString("displayName", ""));
	}

	@Test
	public void refusalsShowTheServersDescription() throws Exception {
		String email = registerAndLogin(startMain(), "pw1");
		page().loginUserWithPW(email, "wrong");
		// The alert's message is the server's own description of the refusal.
		assertEquals("Wrong e-mail or password", awaitAlert("Login Failed:"));
		page().registration("{\"email\":\"" + email + "\",\"password\":\"pw2\"}");
		assertEquals("E-mail already registered", awaitAlert("Registration Failed:"));
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the request is never sent, and the alert says so.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		page().registration("{\"email\":\"n@example.com\",\"password\":\"pw2\"}");
		assertEquals("No internet connection", awaitAlert("Registration Failed:"));
		// The progress dialog shown while the request ran must be gone once the failure is
		// reported.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	@Test
	public void syncWritesTheTableCallsThePageAndSendsTheLoyaltyScreenHit() throws Exception {
		Main main = startMain();
		registerAndLogin(main, "pw1");
		page().sync("posttable");
		awaitUrl(main, "javascript:syncCallback()");
		// The table file is replaced by the server's posts for the logged-in member.
		assertTrue(table("posttable").contains("Double points week"));
		page().sync("loyaltytable");
		await(() -> table("loyaltytable").contains("points"));
		// The first hit recorded by the application's tracker names the synced table as its
		// screen.
		assertEquals("loyaltytable", ((AnalyticsApplication) app).getDefaultTracker().getHits().get(0).get("screenName"));
	}

	@Test
	public void syncRefusesANameOutsideTheJsonFolderAndWantsAConnection() throws Exception {
		startMain();
		// A name that leaves the json folder is refused before any request.
		page().sync("../posttable");
		assertEquals("Unknown table: ../posttable", awaitAlert("Error Syncing"));
		// No file was written one folder above JSONPATH, where "../posttable" would have put it.
		assertFalse(new File(new File(Constant.JSONPATH).getParent(), "posttable.json").exists());
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		page().sync("posttable");
		assertEquals("No internet connection", awaitAlert("Syncing Failed:"));
	}

	@Test
	public void completeDataAndAccountDetailsRefreshTheLoyaltyTable() throws Exception {
		Main main = startMain();
		registerAndLogin(main, "pw1");
		// The table is emptied first, so the points found afterwards can only come from
		// getCompleteData.
		Util.writeFile(Constant.JSONPATH + "loyaltytable.json", "[]");
		page().getCompleteData();
		awaitUrl(main, "javascript:getCompleteDataCallback()");
		assertTrue(table("loyaltytable").contains("\"points\":100"));
		page().getAccountDetails();
		awaitUrl(main, "javascript:getAccountDetailsCallback()");
		page().updateAccountDetails("{\"fname\":\"Bea\",\"mobile\":\"0917\"}");
		awaitUrl(main, "javascript:updateAccountDetailsCallback()");
		assertEquals("User Profile Successfully Updated", awaitAlert("Update Success"));
		// The update is written into the stored profile and not only sent to the server.
		JSONObject profile = new JSONArray(table("loyaltytable")).getJSONObject(1).getJSONObject("profile");
		assertEquals("Bea", profile.getString("fname"));
		assertEquals("0917", profile.getString("mobile"));
	}

	@Test
	public void merchantsAndVouchersReachThePage() throws Exception {
		Main main = startMain();
		registerAndLogin(main, "pw1");
		page().getMerchantList();
		awaitUrl(main, "javascript:getMerchantListCallback()");
		assertEquals(3, new JSONArray(table("merchantlist")).length());
		page().getMerchantDetailsByMerchantID("M02");
		await(() -> lastUrl(main).startsWith("javascript:getMerchantDetailsByMemberIDCallback('{"));
		// The details go into a single-quoted JavaScript string, so the quote in Joe's arrives
		// escaped as \'.
		assertTrue(lastUrl(main).contains("Papers, magazines and snacks at Joe\\'s."));
		page().getMyVouchers();
		await(() -> lastUrl(main).startsWith("javascript:getMyVouchersCallback('["));
		assertTrue(lastUrl(main).contains("Free coffee"));
		// The voucher text arrives with its special character escaped for the JavaScript string,
		// not as plain text.
		assertTrue(lastUrl(main).contains("\"10\\x25 off your next purchase\""));
	}

	@Test
	public void changedPasswordIsTheLoggedInMembersOwn() throws Exception {
		Main main = startMain();
		String other = registerAndLogin(main, "pw1");
		// The second login replaces the first, so the password change must apply to this member
		// and leave the other one alone.
		String email = registerAndLogin(main, "pw1");
		page().changeOldPasswordToNewPassword("pw1", "pw2");
		// Polls the server directly until the new password is accepted, without waiting for a page
		// callback.
		await(() -> login(email, "pw2"));
		assertTrue(login(other, "pw1"));
		page().loginUserWithPW(email, "pw2");
		awaitUrl(main, "javascript:loginCallback()");
	}

	private boolean login(String email, String password) throws Exception {
		java.util.HashMap<String, String> query = new java.util.HashMap<>();
		query.put(FunctionAndParameter.FUNCTION, FunctionAndParameter.APP_LOGIN);
		java.util.HashMap<String, String> form = new java.util.HashMap<>();
		form.put(FunctionAndParameter.EMAIL, email);
		form.put(FunctionAndParameter.PASSWORD, password);
		// The login goes to the server outside the app, using "BOTH" for the query and form. A
		// non-200 reply throws instead of returning false.
		return WebseriveTaskUtil.httpRequest(FunctionAndParameter.API_URL, "BOTH", query, form).contains("profile");
	}

	@Test
	public void withoutStorageTheLoginAsksForItOnTheLatestMain() throws Exception {
		startMain();
		// Two Mains are started, and the storage request must reach the second, latest one.
		Main main = startMain();
		// Storage is denied only after both starts, because startMain grants it.
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		page().loginUserWithPW("a@example.com", "pw1");
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
	}
}
