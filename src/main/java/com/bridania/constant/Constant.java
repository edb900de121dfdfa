/*
 * Static settings shared across the app: request codes, app and project names, server URLs,
 * preference keys and the tables to sync. Every URL is built from HOST_SERVER when the class
 * loads. JSONPATH starts empty and is filled in at startup by SplashScreen.
 */
package com.bridania.constant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Constant {
	
		/**
		 * Request codes that tell apart the camera and gallery results.
		 */
		public static final int CAMERA_REQUEST = 999;
		public static final int GALLERY_INTENT_CALLED = 1000;
		public static final int GALLERY_KITKAT_INTENT_CALLED = 1001;
		public static final String SENDER_ID = "YOUR_SENDER_ID";
		public static final String LOYALTY_TABLE = "loyaltytable";
		public static String PACKAGE_NAME = "com.bridania.familymartapppoints";///must be equal to package
		public static final String DISPLAY_MESSAGE_ACTION =
	            PACKAGE_NAME + ".DISPLAY_MESSAGE";
		public static String APP_NAME = "Demo Shop";/// name of the app to be displayed
		public static String PROJECT_NAME = "DemoShopSnapApp"; // name of your project
		/**
		 * The server's address: the system property bridania.url where it is set (a server on this
		 * machine), else the live one.
		 */
		public static String BRIDANIA = System.getProperty("bridania.url", "https://api.example/");
		/**
		 * Empty until SplashScreen sets it; file paths built earlier have no folder prefix.
		 */
		public static String JSONPATH = "";
		/**
		 * Changing HOST_SERVER at runtime does not update URL_API or URL_API_CORE, which were
		 * built when the class loaded.
		 */
		public static String HOST_SERVER = BRIDANIA;

		public static String TABLE_LOYAL = "loyaltytable";
		public static String SETTINGS = "settings";
		public static String PREF_MEMBER = "memberID";
		/**
		 * Preference keys read and written through AppPreference, for example PREF_VERSION holding
		 * the last seen versionCode.
		 */
		public static String PREF_FIRSTUSE = "firstopen";
		public static String PREF_VERSION = "version";
		public static String PREF_CLEAR = "cache";
		public static String MESSAGE = "message";
		public static String NOTIFICATION = "notification";
		
		public static String URL_API = HOST_SERVER + "client/api.php?category=services";
		public static String URL_API_CORE = HOST_SERVER + "client/api.php?category=core";
		
		/**
		 * Four placeholders, filled in this order with String.format: push id, platform, app name,
		 * device id.
		 */
		public static String URL_REGISTER_GCM = URL_API + "&function=tokenizer" + "&gcmid=%s" +
				"&platform=%s" + "&appname=%s" + "&deviceid=%s";

		
		public static String FUNC_JSON;
		/**
		 * Read-only list; each name becomes a "<name>.json" file seeded with "[]" by
		 * SplashScreen.createInitialFile.
		 */
		public static final List<String> ITEMTOSYNC = Collections.unmodifiableList(new ArrayList<String>() {{
			  add("producttable");
		      add("loctable");
		      add("posttable");
		      add("settings");
		      add("socialtable");
		      }});	

}
