/*
 * Drives a new user's first start of the app through Robolectric, from the launcher intent to the
 * page's first calls into the app. Each activity is built from the intent its predecessor started,
 * so the steps must run in this order: splash and permission, tutorial, Main and its table sync,
 * then register, log in and read the page data. Each page call waits for the app's JavaScript
 * callback before the next one starts.
 */
package com.bridania;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.Button;

import com.bridania.activity.Instruction;
import com.bridania.activity.Main;
import com.bridania.activity.SplashScreen;
import com.bridania.constant.Constant;
import com.bridania.familymartapppoints.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start, as a new user sees it: the launcher opens SplashScreen, the user allows the
 * storage, the tutorial pages through and its last button opens Main, which loads the page and
 * syncs the tables from the points server stand-in; then the page registers, logs in and reads the
 * merchants and vouchers. Run: mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("==> points server at " + server.url());
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
		System.out.println("==> SplashScreen asks for " + String.join(", ",
				org.robolectric.Shadows.shadowOf(splash).getLastRequestedPermission().requestedPermissions));
		// Grants the storage permission that SplashScreen requested, so that it goes on to its
		// timed hand-over.
		answerPermission(splash, 2, Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		System.out.println("==> the user allows it; three seconds of splash");
		// The intent SplashScreen starts after its splash; the tutorial activity is built from it.
		Intent next = awaitStarted(splash);

		Instruction instruction = Robolectric.buildActivity(Instruction.class, next).setup().get();
		ViewPager pager = instruction.findViewById(R.id.pager);
		System.out.println("==> " + next.getComponent().getShortClassName() + ": " + pager.getAdapter().getCount() + " tutorial pages");
		// Jumps to the last tutorial page, so the button taken from the pager's last child is the
		// one that leaves the tutorial.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1);
		Button done = pageButton(pager, pager.getChildCount() - 1);
		System.out.println("==> the user taps \"" + done.getText() + "\" on the last page");
		done.performClick();

		Intent mainIntent = nextStarted(instruction);
		Main main = Robolectric.buildActivity(Main.class, mainIntent).setup().get();
		System.out.println("==> " + mainIntent.getComponent().getShortClassName() + " loads " + lastUrl(main));
		// Waits until the synced social table's text is longer than two characters, longer than an
		// empty "[]", before printing every table in ITEMTOSYNC.
		await(() -> table("socialtable").length() > 2);
		for (String name : Constant.ITEMTOSYNC) {
			System.out.println("==> synced " + name + ".json: " + table(name));
		}

		// The timestamp gives each run an e-mail that the server has not registered yet.
		String email = "ana" + System.currentTimeMillis() + "@example.com";
		pageCall(main, "registration", () -> page().registration("{\"email\":\"" + email + "\",\"password\":\"secret\",\"fname\":\"Ana\"}"), "javascript:registrationCallback");
		// Logs in with the same e-mail and password that the registration just sent; the loyalty
		// table printed next is read after this login.
		pageCall(main, "loginUserWithPW", () -> page().loginUserWithPW(email, "secret"), "javascript:loginCallback");
		System.out.println("==> loyaltytable.json: " + table("loyaltytable"));
		pageCall(main, "getMerchantList", () -> page().getMerchantList(), "javascript:getMerchantListCallback");
		pageCall(main, "getMerchantDetailsByMerchantID", () -> page().getMerchantDetailsByMerchantID("M01"), "javascript:getMerchantDetailsByMemberIDCallback");
		pageCall(main, "getMyVouchers", () -> page().getMyVouchers(), "javascript:getMyVouchersCallback");
	}

	/** Calls nativeInterface as the page's script does and prints the callback the app loads. */
	private void pageCall(Main main, String name, Runnable call, String callback) throws Exception {
		call.run();
		// Matches on the prefix only, so any arguments the app appends to the callback url still
		// count as its answer.
		await(() -> lastUrl(main).startsWith(callback));
		System.out.println("==> page calls " + name + ", the app answers " + lastUrl(main));
	}
}
