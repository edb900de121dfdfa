/*
 * Process-wide helper for runtime permissions, keyed by short feature names. Two maps turn a
 * feature name into its manifest permission and into the request code for
 * ActivityCompat.requestPermissions, so results can be told apart. getInstance keeps one instance
 * and rebinds it to the latest Activity. All checks, requests and dialogs therefore run against
 * whichever activity called last. showAlertSetting explains a denied feature and then sends the
 * user to the app's system settings page.
 */
package com.bridania.familymartapppoints;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.HashMap;

public class UserRequestPermission {
    /**
     * Request codes 1 to 5 identify each feature's request when results come back. The constructor
     * maps each feature name to one of them.
     */
    public static final int CALL_PHONE_REQUEST_CODE = 1;
    public static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 2;
    public static final int LOCATION_REQUEST_CODE = 3;
    public static final int CAMERA_REQUEST_CODE = 4;
    public static final int CONTACTS_REQUEST_CODE = 5;
    /**
     * These names are keys in both maps. The constructor inserts the same literals, so these
     * values and those keys must stay equal.
     */
    public static String STORAGE="Storage";
    public static String CONTACTS="Contacts";
    public static String LOCATION="Location";
    public static String PHONE="Phone";
    public static String CAMERA="Camera";
    private String[] manifestPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.CALL_PHONE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private Activity activity;
    private HashMap<String,String> permission = new HashMap<>();
    private HashMap<String,Integer> permissionResultCode = new HashMap<>();
    private static UserRequestPermission instance;



    public UserRequestPermission(Activity activity){
        this.activity = activity;
        permission.put("Storage", "android.permission.WRITE_EXTERNAL_STORAGE");
        permission.put("Location", "android.permission.ACCESS_FINE_LOCATION");
        permission.put("Phone", "android.permission.CALL_PHONE");
        permission.put("Camera", "android.permission.CAMERA");
        permission.put("Contacts", "android.permission.READ_CONTACTS");
        permissionResultCode.put("Phone",CALL_PHONE_REQUEST_CODE);
        permissionResultCode.put("Storage",WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        permissionResultCode.put("Location",LOCATION_REQUEST_CODE);
        permissionResultCode.put("Camera",CAMERA_REQUEST_CODE);
        permissionResultCode.put("Contacts",CONTACTS_REQUEST_CODE);
    }

    /**
     * The first call creates the instance. Later calls keep its maps but point it at the new
     * activity, so the helper survives activity recreation.
     */
    public static UserRequestPermission getInstance(Activity activity){
        if(instance==null){
            instance = new UserRequestPermission(activity);
            return instance;
        }else{
            instance.activity = activity;
            return instance;
        }
    }

    public boolean isPermissionWasGrandted(String permission){
        // Before API 23 permissions are granted at install, so this returns true. From M on, it
        // checks the live grant state.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            System.out.println("permsision Code "+ ContextCompat.checkSelfPermission(this.activity,permission));
            return ((ContextCompat.checkSelfPermission(this.activity.getApplicationContext(),permission) == PackageManager.PERMISSION_GRANTED));
        }else{
            return true;
        }
    }

    /**
     *  method to call the proper self permission for specific needs
     * @param type
     */
    public void requestPermission(String type){
        // An unknown type gives a null permission, and its null request code throws a
        // NullPointerException when unboxed to int. For example, "Phone" maps to CALL_PHONE with
        // code 1.
        String[] stringPermission = {permission.get(type)};
        System.out.println(this.permissionResultCode.get(type));
        // Returns immediately. The user's answer arrives later through the activity's
        // permission-result callback with this request code.
        ActivityCompat.requestPermissions(
                this.activity,
                stringPermission,
                this.permissionResultCode.get(type));
    }

    /**
     * The dialog cannot be cancelled, so its only exit is Ok, which always opens settings.
     */
    public void showAlertSetting(String feature){

        AlertDialog.Builder goToSettings = new AlertDialog.Builder(activity);
        goToSettings.setTitle("Help us make this app run better");
        String message;
        // Storage gets its own message. Any other feature gets the generic text with the name
        // inserted, e.g. "Phone".
        if(feature.matches(UserRequestPermission.STORAGE)) message = "We need permission to use your device\u2019s Storage for you to use this app. If you want to earn points, you need to allow this app to use your device\u2019s storage by enabling it in the app settings.";
        else message = String.format("Certain features of this app would really run better if you gave us some access to your device\u2019s functions. It would really help if you allowed the %s  permissions by enabling it in the app settings!",feature);

        goToSettings.setMessage(message);
        goToSettings.setCancelable(false);
        goToSettings.setPositiveButton("Ok",new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                goSetting();
            }
        });

        goToSettings.create().show();
    }

    public void goSetting(){
        // Opens this app's details page in system settings, identified by a package URI built from
        // the current activity.
        Intent myAppSettings = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri = Uri.fromParts("package", this.activity.getPackageName(), null);
        myAppSettings.setData(uri);

        // Request code 9999 marks the return from settings in the activity's result callback.
        this.activity.startActivityForResult(myAppSettings,9999);

    }
}
