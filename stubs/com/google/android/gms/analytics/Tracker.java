/*
 * Stand-in for Google Analytics' Tracker: it keeps the hits it is sent, each with the screen name
 * set at the time, and sends them nowhere.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

	private String screenName;
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public synchronized void send(Map<String, String> hit) {
		Map<String, String> sent = new HashMap<String, String>(hit);
		sent.put("screenName", screenName);
		hits.add(sent);
	}

	/**
	 * The real Tracker has no method like this; here the sent hits can be read back.
	 */
	public synchronized List<Map<String, String>> getHits() {
		return new ArrayList<Map<String, String>>(hits);
	}
}
