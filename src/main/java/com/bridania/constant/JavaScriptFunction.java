/*
 * javascript: URLs that call callback functions in the loaded web page. The ones containing '%s'
 * take a single argument, which String.format places inside single quotes as a JavaScript string.
 * The others call their callback with no arguments.
 */
package com.bridania.constant;

public class JavaScriptFunction {

	
	/**
	 * Takes one formatted value, passed as a JavaScript string argument.
	 */
	public static final String GETLATLONG_CALLBACK = "javascript:getLatLongCallback('%s')";
	
	public static final String GET_MECHANT_LIST_CALLBACK = "javascript:getMerchantListCallback()";
	public static final String MERCHANT_DETAIL_CALLBACK = "javascript:getMerchantDetailsByMemberIDCallback('%s')";
	public static final String GET_COMPLETE_DATA_CALLBACK = "javascript:getCompleteDataCallback()";
	public static final String GET_ACCOUNT_DETAIL_CALLBACK = "javascript:getAccountDetailsCallback()";
	public static final String SHOWEMAIL_CALLBACK = "javascript:showEmailInput()";
	public static final String LOGIN_CALLBACK = "javascript:loginCallback()";
	public static final String SAVE_EMAIL_CALLBACK = "javascript:saveEmailCallback()";
	public static final String REGISTRATION_CALLBACK = "javascript:registrationCallback()";
	public static final String JOIN_MERCHANT_CALLBACK = "javascript:joinMerchantCallback('%s')";
	public static final String UPDATE_ACCOUNT_DETAILS_CALLBACK = "javascript:updateAccountDetailsCallback()";
	
	/**
	 * Takes one formatted value, passed to updateProfileImage as a JavaScript string.
	 */
	public static final String UPDATE_PROFILE_IMAGE = "javascript:updateProfileImage('%s')";
	public static final String MY_VOUCHERS_CALLBACK = "javascript:getMyVouchersCallback('%s')";
	

}
