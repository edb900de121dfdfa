/*
 * Drives the JSinterface calls that use the device instead of the server, and checks each by what
 * Android records. Checks include the table files and preferences the page reads, toasts and
 * alerts, location with its permission and settings prompts, the image viewer, and social, web,
 * mail and phone links through Main's WebViewClient. Also covered: permission answers sent back to
 * Main, a push broadcast turned into an alert, and LoadBrowser's WebView setup. Most tests start
 * Main with storage granted and read the resulting intent with nextStarted, which skips
 * permission-request entries.
 */
package com.bridania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.bridania.activity.FullImageView;
import com.bridania.activity.LoadBrowser;
import com.bridania.activity.Main;
import com.bridania.constant.Constant;
import com.bridania.familymartapppoints.JSinterface;
import com.bridania.familymartapppoints.R;
import com.bridania.familymartapppoints.UserRequestPermission;
import com.bridania.util.AppPreference;
import com.bridania.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The page's device calls, links, permission answers, push messages and LoadBrowser. */
public class DeviceJobsTest extends AppTestBase {

	private static final String LOCATION = Manifest.permission.ACCESS_FINE_LOCATION;

	@Test
	public void pageDataAndMessages() throws Exception {
		Main main = startMain();
		Util.writeFile(Constant.JSONPATH + "posttable.json", "[{\"title\":\"t\"}]");
		// getJSON returns the file's text unchanged.
		assertEquals("[{\"title\":\"t\"}]", page().getJSON("posttable"));
		// A table with no file gives "[]", not an empty string.
		assertEquals("[]", page().getJSON("missing"));
		Util.writeFile(new java.io.File(Constant.JSONPATH).getParent() + "/secret.json", "[1]");
		// secret.json does exist one folder above JSONPATH, yet a name that climbs out with "../"
		// still gives "[]".
		assertEquals("[]", page().getJSON("../secret"));
		assertEquals(Constant.JSONPATH, page().jsonPath());
		// loggedIn answers with the "isLogin" preference as a string, "false" when it is unset.
		assertEquals("false", page().loggedIn());
		AppPreference.putString("isLogin", "true");
		assertEquals("true", page().loggedIn());
		page().log("hello");
		assertEquals("hello", ShadowToast.getTextOfLatestToast());
		page().msgBox("A message", "Title");
		assertEquals("A message", awaitAlert("Title"));
		// The string passed in is read back through getData, and the call also finishes Main.
		page().loadMainViewCtrl("done");
		assertEquals("done", page().getData());
		assertTrue(main.isFinishing());
	}

	@Test
	public void locationReachesThePageOrOffersTheSettingsOrAsksForThePermission() throws Exception {
		Main main = startMain();
		// Without the permission, the first call only asks for ACCESS_FINE_LOCATION.
		page().getLatLong();
		assertEquals(LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(app).grantPermissions(LOCATION);
		LocationManager locationManager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		// With both GPS and network providers off, the granted request leads to the settings alert
		// instead of a location.
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		page().getLatLong();
		awaitAlert("GPS settings");
		tapAlert(AlertDialog.BUTTON_POSITIVE);
		// The alert's positive button opens the system's location source settings.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted(main).getAction());
		shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		// -34.5 and -58.25 are exact in binary floating point, so their text forms are fixed and
		// the page receives exactly '-34.5,-58.25'.
		location.setLatitude(-34.5);
		location.setLongitude(-58.25);
		// The reply uses the last known GPS location, so no location update has to be simulated.
		shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		page().getLatLong();
		awaitUrl(main, "javascript:getLatLongCallback('-34.5,-58.25')");
	}

	@Test
	public void viewImgShowsTheDecodedImage() throws Exception {
		Main main = startMain();
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		// A 30 x 10 black PNG built on the JVM. Only its width is checked later, which shows the
		// data URL was decoded, not just passed on.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(30, 10, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		page().viewImg("data:image/png;base64," + java.util.Base64.getEncoder().encodeToString(png.toByteArray()));
		Intent view = nextStarted(main);
		// FullImageView is built from the intent viewImg started, so the image reaches it only
		// through that intent.
		FullImageView full = Robolectric.buildActivity(FullImageView.class, view).setup().get();
		ImageView image = full.findViewById(R.id.imgFullView);
		assertEquals(30, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void socialLinkOpensTheFacebookProfileElseTheUrl() throws Exception {
		Main main = startMain();
		page().socialMediaLink("https://graph.facebook.com/100200300", "https://www.facebook.com/demoshop");
		assertEquals("fb://profile/100200300", nextStarted(main).getDataString());
		shadowOf(app).checkActivities(true);
		installActivityFor(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://www.facebook.com/demoshop")));
		page().socialMediaLink("https://graph.facebook.com/100200300", "https://www.facebook.com/demoshop");
		assertEquals("https://www.facebook.com/demoshop", nextStarted(main).getDataString());
	}

	@Test
	public void linksInThePageOpenTheBrowserTheMailChooserOrTheCall() throws Exception {
		Main main = startMain();
		WebViewClient client = shadowOf(main.webView).getWebViewClient();
		// The hit test reports an anchor with this href. The load checks below use it to tell a
		// tapped link from a resource the page loads itself.
		shadowOf(main.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.com/"));
		client.onLoadResource(main.webView, "file:///android_asset/defaultpage/logo.png");
		assertNull(nextStarted(main));
		client.onLoadResource(main.webView, "https://example.com/");
		assertEquals("https://example.com/", nextStarted(main).getDataString());
		// The override returns true, so the WebView does not load the link itself, and the URL
		// opens outside the app.
		assertTrue(client.shouldOverrideUrlLoading(main.webView, "https://example.com/"));
		assertEquals("https://example.com/", nextStarted(main).getDataString());
		client.shouldOverrideUrlLoading(main.webView, "mailto:help@example.com");
		Intent chooser = nextStarted(main);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The mail chooser wraps the send intent, which carries the address without its "mailto:"
		// prefix.
		assertEquals("help@example.com", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		client.shouldOverrideUrlLoading(main.webView, "tel://0212345678");
		// The first call only asks for CALL_PHONE and places no call.
		assertEquals(Manifest.permission.CALL_PHONE, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
		client.shouldOverrideUrlLoading(main.webView, "tel://0212345678");
		Intent call = nextStarted(main);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:0212345678", call.getDataString());
	}

	@Test
	public void permissionAnswersInMain() throws Exception {
		Main main = startMain();
		// Request code 3 is only echoed back. The check is that the same code is used when Main
		// asks again.
		answerPermission(main, 3, LOCATION, true);
		assertEquals("Pemission Grandted", ShadowToast.getTextOfLatestToast());
		shadowOf(app).denyPermissions(LOCATION);
		// When the system says a rationale should be shown, a refusal makes Main request the
		// permission again under the same code.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION, true);
		answerPermission(main, 3, LOCATION, false);
		assertEquals(3, shadowOf(main).getLastRequestedPermission().requestCode);
		// Without a rationale, a refusal leads to the explanation alert, which names the refused
		// permission as Location.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(LOCATION, false);
		answerPermission(main, 3, LOCATION, false);
		assertTrue(awaitAlert("Help us make this app run better").contains("Location"));
		// requestPermission takes UserRequestPermission's own constant, and Main passes it on as
		// the Android CAMERA permission.
		main.userRequestPermission.requestPermission(UserRequestPermission.CAMERA);
		assertEquals(Manifest.permission.CAMERA, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
	}

	@Test
	public void aPushMessageShowsAnAlert() throws Exception {
		startMain();
		// The broadcast goes through the Application, and the "title" and "body" extras become the
		// alert's title and message.
		app.sendBroadcast(new Intent("OPEN_NEW_ACTIVITY").putExtra("title", "Promo").putExtra("body", "Double points"));
		assertEquals("Double points", awaitAlert("Promo"));
	}

	/** Keeps what the app asks of the WebView's remote debugging. */
	@Implements(WebView.class)
	public static class DebuggingWebView extends ShadowWebView {
		/**
		 * Null until the app calls the static setter. The assertFalse below unboxes it, so the
		 * test also fails if the call never happens.
		 */
		static Boolean debugging;

		@Implementation
		public static void setWebContentsDebuggingEnabled(boolean enabled) {
			debugging = enabled;
		}
	}

	@Test
	@Config(shadows = DebuggingWebView.class)
	public void loadBrowserOpensItsWebViewSetUpLikeMains() {
		LoadBrowser browser = Robolectric.buildActivity(LoadBrowser.class).setup().get();
		WebView webView = browser.findViewById(R.id.webView);
		// The page reaches the app under "nativeInterface", the same JSinterface type Main uses.
		assertTrue(shadowOf(webView).getJavascriptInterface("nativeInterface") instanceof JSinterface);
		assertTrue(webView.getSettings().getJavaScriptEnabled());
		assertFalse(DebuggingWebView.debugging);
	}
}
