package com.bridania.constant;

public class ProtocolConstant {

	//--------------------goto------------------------------------------------------------//
	public static String GOTO_LOCATION = "goto://locationID_?";
	/**
	 * An ID follows the underscore in the full link.
	 */
	public static String GOTO_LOYALTY = "goto://loyaltyID_";
	public static String GOTO_REGISTER = "goto://register";
	public static String GOTO_MEMBER_ID = "goto://memberID_";
	public static String GOTO_REDEEM = "goto://redeem";
	public static String GOTO_FACEBOOK = "goto://facebook";
	public static String GOTO_HELP = "goto://help";
	public static String GOTO_SOCIAL = "goto://social";
	public static String GOTO_EMAIL = "goto://email";
	
	//------------------Share--common--------------------------------------------------------//
	public static String SHARE = "share://link";
	public static String LOGIN = "login://app";
	public static String GENERATE = "generate://img";
	/**
	 * Prefix only; the rest of the link follows the slashes.
	 */
	public static String SYNC = "sync://";
	public static String TEL = "tel://";
    public static String MAIL = "mailto:";
    //---------------url request-------------------------------------------------------------//
    public static String HTTP = "http";
	
}
