/*
 * Sends one HTTP request to the server and returns the reply body as UTF-8 text. The path runs
 * from httpRequest to open, which builds the URL from the query map and sets the timeouts, then
 * through an optional form POST, and ends in readReply, which turns any reply other than 200 into
 * an IOException. Both maps go through the same URL-encoding, so keys and values are escaped the
 * same way in the URL and in the body.
 */
package com.bridania.webservicetask;

import com.bridania.constant.DisplayMessage;
import com.bridania.util.Util;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class WebseriveTaskUtil {

	/**
	 * One request to the server; "BOTH" sends the query in the URL and the form as a POST body,
	 * "GET" the query alone. Returns the reply text, throws when there is none.
	 */
	public static String httpRequest(String url, String method, HashMap<String, String> query, HashMap<String, String> form) throws IOException {
		// The query always goes in the URL, whatever the method, so for "BOTH" the server gets URL
		// parameters and a form body together.
		HttpURLConnection connection = open(url, query);
		// Any method string other than "BOTH", including null, leaves the connection at
		// HttpURLConnection's default GET with no body.
		if ("BOTH".equals(method)) {
			// These three settings must come before getOutputStream, because that call connects
			// and the request method can no longer be changed afterwards.
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			// A null or empty form gives an empty body, since encode returns "" for both.
			out.write(encode(form).getBytes("UTF-8"));
			// The body stream is closed before readReply asks for the response code.
			out.close();
		}
		return readReply(connection);
	}

	/**
	 * A connection to url with the query added to it.
	 */
	public static HttpURLConnection open(String url, HashMap<String, String> query) throws IOException {
		String address = url;
		if (query != null && !query.isEmpty()) {
			address += (url.contains("?") ? "&" : "?") + encode(query);
		}
		// openConnection does not connect yet, so the caller can still set the method and headers.
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		// Timeouts are in milliseconds: 15 s to connect and 30 s to read, after which the call
		// fails with an IOException.
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(30000);
		return connection;
	}

	public static String readReply(HttpURLConnection connection) throws IOException {
		int code = connection.getResponseCode();
		// Only exactly 200 passes, so 201 or 204 also throw. A 404 gives the message
		// FAILED_HTTP_REQUEST followed by " 404".
		if (code != HttpURLConnection.HTTP_OK) {
			throw new IOException(DisplayMessage.FAILED_HTTP_REQUEST + " " + code);
		}
		return new String(Util.getBytes(connection.getInputStream()), "UTF-8");
	}

	private static String encode(HashMap<String, String> params) throws IOException {
		StringBuilder encoded = new StringBuilder();
		if (params != null) {
			// Pairs come out in HashMap iteration order, not insertion order, joined by '&'. For
			// {a="x y"} the result is "a=x+y", and a null value gives "a=".
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (encoded.length() > 0) {
					encoded.append('&');
				}
				encoded.append(encode(param.getKey())).append('=').append(encode(param.getValue()));
			}
		}
		return encoded.toString();
	}

	/**
	 * A value for a URL or a form; null is sent empty.
	 */
	public static String encode(String value) throws IOException {
		return value == null ? "" : URLEncoder.encode(value, "UTF-8");
	}
}
