package com.bridania.pushnotification;

import com.bridania.constant.Constant;
import com.bridania.webservicetask.WebseriveTaskUtil;

import java.io.IOException;
import java.net.URLEncoder;

public class ServerUtilities {

	public static final String PLATFORM = "android";

	/**
	 * Registers the push token of this device with the server; returns its reply.
	 */
	public static String get(String gcmId, String deviceId) throws IOException {
		String url = String.format(Constant.URL_REGISTER_GCM, encode(gcmId), PLATFORM, encode(Constant.APP_NAME), encode(deviceId));
		return WebseriveTaskUtil.httpRequest(url, "GET", null, null);
	}

	private static String encode(String value) throws IOException {
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}
}
