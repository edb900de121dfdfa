/*
 * Fixed English texts shown to the user in error dialogs and permission prompts. Most failures
 * pair a title ending in a colon with a message, such as SYNC_ERROR_TITLE with ERROR_SYNCING_MSG
 * or LOGIN_ERROR_TITLE with LOGIN_ERROR_MSG. The permission texts explain why access is needed and
 * point the user to the app settings.
 */
package com.bridania.constant;

public class DisplayMessage {
	   //----------------------general Message----------------------------------//
	   public static final String ERROR = "Error";
	   public static final String FAILED_TO_PARSE =  "Unable to Parse Data";
	   /**
	    * Generic network and parse failures, used where no more specific title applies.
	    */
	   public static final String FAILED_TO_CONNECT = "Unable to Connect to Server";
       public static final String FAILED_HTTP_REQUEST = "Failed Http Request";
       public static final String ERROR_SYNCING_MSG = "There's an error while Syncing the data";
       /**
        * Title that goes with ERROR_SYNCING_MSG.
        */
       public static final String SYNC_ERROR_TITLE = "Syncing Failed:";
       public static final String LOGIN_ERROR_MSG = "An error occurred while logging in. Please check your internet connection and try again.";
       public static final String LOGIN_ERROR_TITLE = "Login Failed:";
       public static final String REGISTRATION_ERROR_TITLE = "Registration Failed:";
       /**
        * Title that goes with GETTING_UPDATES_FAILED_MSG.
        */
       public static final String GETTING_UPDATES_FAILED_TITLE = "Getting Update's  Failed:";
       public static final String GETTING_UPDATES_FAILED_MSG = "Unable to Get Your Updated Points";
       /**
        * Title that goes with UPDATING_ERROR_MSG.
        */
       public static final String UPDATING_ERROR_TITLE = "Updating Profile Failed:";
       public static final String UPDATING_ERROR_MSG = "There's an Error Your Profile";
       public static final String INVALID_JSON_FORMAT = "There's an error with the server response";
       public static final String INTERNET_CONNECTION_PROBLEM = "No internet connection";
       //---------------------NEED PERMISSION MESSAGE----------------------------------------------------//
       public static final String TITLE_PERMISSION = "Help us make this app run better";
       /**
        * Holds one %s, which String.format fills with the names of the permissions still missing,
        * for example location and phone.
        */
       public static final String LOCATION_CALL_PERMISSION = "Certain features of this app would really run better if you gave us some access to your device\u2019s functions. It would really help if you allowed the %s  permissions by enabling it in the app settings!";
       /**
        * Fixed storage text with no placeholder, because storage is required before the app can
        * continue.
        */
       public static final String STORAGE = "We need permission to use your device\u2019s Storage for you to use this app. If you want to earn points, you need to allow this app to use your device\u2019s storage by enabling it in the app settings.";
       
}
