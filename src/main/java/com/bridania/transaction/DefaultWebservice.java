/*
 * Builds the requests for each server function. Each public method puts its parameters in a form
 * map, and send pairs it with a query map that names the function. send then starts a new
 * JSONArrayWebService, which does the HTTP call off the UI thread and hands the reply to the
 * caller's TaskFinish. createSyncParam only builds the maps; its caller sends them. Member ids
 * come either from the caller or from AppPreference.
 */
package com.bridania.transaction;

import com.bridania.constant.FunctionAndParameter;
import com.bridania.util.AppPreference;
import com.bridania.webservicetask.JSONArrayWebService;
import com.bridania.webservicetask.TaskFinish;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The server's functions: each one is a request to FunctionAndParameter.API_URL, the function in
 * the query and its parameters in the form; the TaskFinish gets the reply.
 */
public class DefaultWebservice {

	/**
	 * Created on the first getInstance call and shared from then on; it holds no state of its own.
	 */
	private static DefaultWebservice instance;

	public static DefaultWebservice getInstance() {
		if (instance == null) {
			instance = new DefaultWebservice();
		}
		return instance;
	}

	/**
	 * {HashMap query, HashMap form} of a fetch of the table; the logged-in member's own rows for
	 * the loyalty table.
	 */
	public Object[] createSyncParam(String table) {
		HashMap<String, String> query = query(FunctionAndParameter.FETCH);
		query.put(FunctionAndParameter.CATEGORY, FunctionAndParameter.CORE);
		HashMap<String, String> form = new HashMap<String, String>();
		form.put(FunctionAndParameter.TABLE, table);
		form.put(FunctionAndParameter.MEMBER_ID, AppPreference.getString(FunctionAndParameter.MEMBER_ID, ""));
		return new Object[]{query, form};
	}

	/**
	 * @param credential {deviceID, email, password or Facebook id}
	 * @param facebookProfile the Facebook profile for a Facebook login, else null
	 * @param isFbLogin "true" when the e-mail came from Facebook
	 */
	public void login(String[] credential, TaskFinish taskFinish, String function, JSONObject facebookProfile, String isFbLogin) {
		HashMap<String, String> form = new HashMap<String, String>();
		form.put(FunctionAndParameter.DEVICE_ID, credential[0]);
		form.put(FunctionAndParameter.EMAIL, credential[1]);
		form.put(FunctionAndParameter.PASSWORD, credential[2]);
		if (facebookProfile != null) {
			form.put(FunctionAndParameter.JSON, facebookProfile.toString());
			form.put(FunctionAndParameter.EMAIL_FROM_FB, isFbLogin);
		}
		send(function, form, taskFinish);
	}

	public void registrationOrUpdateProfile(String json, TaskFinish taskFinish, String function) {
		// Uses the stored member id, which is "" for a new user, so the same call serves
		// registration and profile updates.
		HashMap<String, String> form = member(AppPreference.getString(FunctionAndParameter.MEMBER_ID, ""));
		form.put(FunctionAndParameter.JSON, json);
		send(function, form, taskFinish);
	}

	public void getCompleteMerchantData(TaskFinish taskFinish, String memberID, String merchantID) {
		HashMap<String, String> form = member(memberID);
		form.put(FunctionAndParameter.MERCHANT_ID, merchantID);
		send(FunctionAndParameter.COMPLETE_MERCHANT_DATA, form, taskFinish);
	}

	public void getUserProfile(TaskFinish taskFinish, String memberID) {
		send(FunctionAndParameter.MEMBER_PROFILE, member(memberID), taskFinish);
	}

	public void getMerchantList(TaskFinish taskFinish, String memberID) {
		send(FunctionAndParameter.MERCHANT_LIST, member(memberID), taskFinish);
	}

	public void changeOldPasswordToNewPassword(TaskFinish taskFinish, String memberID, String oldPassword, String newPassword) {
		HashMap<String, String> form = member(memberID);
		form.put(FunctionAndParameter.OLD_PASSWORD, oldPassword);
		form.put(FunctionAndParameter.NEW_PASSWORD, newPassword);
		send(FunctionAndParameter.CHANGE_PASSWORD, form, taskFinish);
	}

	public void getMyVoucherLists(TaskFinish taskFinish, String memberID) {
		send(FunctionAndParameter.VOUCHER_LIST, member(memberID), taskFinish);
	}

	/**
	 * The query always carries the function name; the parameters go in the form.
	 */
	private HashMap<String, String> query(String function) {
		HashMap<String, String> query = new HashMap<String, String>();
		query.put(FunctionAndParameter.FUNCTION, function);
		return query;
	}

	private HashMap<String, String> member(String memberID) {
		HashMap<String, String> form = new HashMap<String, String>();
		form.put(FunctionAndParameter.MEMBER_ID, memberID);
		return form;
	}

	/**
	 * Each call needs its own task, since an AsyncTask runs only once. The listener is attached
	 * after execute; JSONArrayWebService still answers if the request has already finished by
	 * then.
	 */
	private void send(String function, HashMap<String, String> form, TaskFinish taskFinish) {
		JSONArrayWebService arrayWebService = new JSONArrayWebService();
		arrayWebService.execute(FunctionAndParameter.API_URL, "BOTH", query(function), form);
		arrayWebService.setOnTaskFinish(taskFinish);
	}
}
