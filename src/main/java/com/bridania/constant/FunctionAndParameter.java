/*
 * Names and values used to build requests to the server API: the endpoint, the query keys
 * category, json and function, the function names, and the parameter keys sent with them. API_URL
 * is built from Constant.HOST_SERVER when the class loads, so it keeps that value. Some keys are
 * close in spelling but differ in value, so each must be matched exactly with what the server
 * expects.
 */
package com.bridania.constant;

public class FunctionAndParameter {
	
	/**
	 * Resolves to HOST_SERVER + "api.php", without the "client/" segment that Constant.URL_API
	 * uses.
	 */
	public static String API_URL = Constant.HOST_SERVER + "api.php";
	public static String CATEGORY = "category";
	public static String JSON = "json";
	public static String FUNCTION = "function";
	
	
	//---------------function name---------------------------------//
	
	public static String CHECK_TABLET = "check_tablet";
	/**
	 * Values sent under the FUNCTION key to select a server operation.
	 */
	public static String CAMPAIGN_LIST = "campaign_list";
	public static String ASSIGN_TABLET = "assign_tablet";
	public static String FETCH = "fetch";
	public static String CHECK_USER_QR = "check_user_qr";
	public static String CARD_REGISTRATION = "card_registration";
	public static String APP_LOGIN = "app_login";
	/**
	 * Same function name that Constant.URL_REGISTER_GCM hard-codes.
	 */
	public static String TOKENIZER = "tokenizer";
	/**
	 * The field name is spelled APP_REGISTRAION, while its value is "app_registration".
	 */
	public static String APP_REGISTRAION = "app_registration";
	
	
	public static String MY_RAFFLE_ENTRY = "my_raffle_entry";
	/**
	 * Parameter keys sent with the function calls above.
	 */
	public static String PID = "pid";
	public static String TABLET = "tablet";
	public static String CORE = "core";
	public static String TABLE = "table";
	public static String DEVICE_ID = "deviceID";
	public static String VERSION = "version";
	public static String LOCID = "locID";
	/**
	 * Value "memberprofile" has no underscore, unlike MEMBER_PROFILE's "member_profile" below; the
	 * two are not interchangeable.
	 */
	public static String MEMBER_PROFILES = "memberprofile";
	/**
	 * Same value as Constant.LOYALTY_TABLE.
	 */
	public static String LOYALTY_PROFILE = "loyaltytable";
	public static String SKU_TABLE = "skutable";
	public static String MEMBER_ID = "memberID";
	public static String MERCHANT_ID = "merchantID";
	public static String QR_CODE = "qrCode";
	public static String EMAIL = "email";
	public static String PASSWORD = "password";
	public static String PLATFORM = "platform";
	public static String PUSHID = "pushID";
	
	public static String LOCATION_CITY = "location_city";
	public static String LOCATION_STREET = "location_street";
	public static String CITY = "city";
	public static String TRAY = "tray";
	
	/**
	 * Keys for the change-password call: the old password and the new one.
	 */
	public static String OLD_PASSWORD = "old_password";
	public static String NEW_PASSWORD = "new_password";
	public static String PRODUCT_ID = "prodID";
	public static String EMAIL_FROM_FB = "emailFromFB";
	public static String DELIVERY_DETAILS = "delivery_details";
	
	public static String FB_LOGIN = "fb_login";
	public static String UPDATE_MEMBER_PROFILE = "update_member_profile";
	public static String MY_MERCHANT_LIST = "my_merchant_list";

	public static String COMPLETE_MERCHANT_DATA = "complete_merchant_data";
	public static String COMPLETE_DATA = "complete_data";
	/**
	 * The function "member_profile" differs from the key MEMBER_PROFILES ("memberprofile") above.
	 */
	public static String MEMBER_PROFILE = "member_profile";
	public static String MERCHANT_LIST = "merchant_list";
	public static String JOIN_MERCHANT = "join_merchant";
	public static String CHANGE_PASSWORD = "change_password";
	public static String VOUCHER_LIST = "my_voucher_list";
	public static String RESERVE_PRODUCT = "reserve_product";
	public static String OAUTH = "oauth";
	public static String TOKEN = "token";
	public static String UPLOAD_IMAGE = "upload_image";
}
