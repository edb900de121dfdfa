/*
 * Sends this device's push token to the server's registration URL with one GET.
 */
package com.bridania.pushnotification;

import com.bridania.constant.Constant;
import com.bridania.webservicetask.WebseriveTaskUtil;

import java.io.IOException;

public class ServerUtilities {

	public static final String PLATFORM = "android";

	/**
	 * Registers the push token of this device with the server; returns its reply.
	 */
	public static String get(String gcmId, String deviceId) throws IOException {
		// Fills the four slots of URL_REGISTER_GCM in this order: token, platform, app name,
		// device id; all except the fixed platform are URL-encoded first.
		String url = String.format(Constant.URL_REGISTER_GCM, WebseriveTaskUtil.encode(gcmId), PLATFORM,
				WebseriveTaskUtil.encode(Constant.APP_NAME), WebseriveTaskUtil.encode(deviceId));
		return WebseriveTaskUtil.httpRequest(url, "GET", null, null);
	}
}
