/*
 * Shows the splash layout, makes sure storage access is granted, prepares the app's private
 * folders and seed JSON files, then opens the next screen after a fixed delay. On Android M and
 * later, onCreate asks for write-storage permission and calls continueUpdates only once it is
 * granted, here, in onRequestPermissionsResult or in onActivityResult. continueUpdates sets up
 * preferences, reads the installed version code, sets Constant.JSONPATH and starts the delayed
 * thread. That thread compares the installed version with the stored one and then hands control
 * back to the main thread through a Handler, which chooses Instruction or Main.
 */
package com.bridania.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Window;

import com.bridania.constant.Constant;
import com.bridania.familymartapppoints.R;
import com.bridania.familymartapppoints.UserRequestPermission;
import com.bridania.util.AppPreference;
import com.bridania.util.Util;

import java.io.File;
import java.util.ArrayList;

public class SplashScreen extends Activity {
	 
	/**
	 * The four runtime permissions checked by checkIfPermissionGranted.
	 */
	private String[] manifestPermissions;
	/**
	 * Rebuilt on each checkIfPermissionGranted call to hold only the permissions still missing.
	 */
	private ArrayList<String> NotGrantedPermissions = new ArrayList<String>();
	private UserRequestPermission userRequestPermission;
	/**
	 * Installed versionCode, or 0 if the package lookup fails; read later by the splash thread.
	 */
	int mCurrentVersion;
	/**
	 * Version saved in preferences by an earlier launch; 0 when none has been saved.
	 */
	int mUpdatedVersion;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	 super.onCreate(savedInstanceState);
	 this.requestWindowFeature(Window.FEATURE_NO_TITLE);
	/*---------------------Strict mode---------------------------------------------------*/
	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
	// Allows all operations on the main thread, so the directory and file work done from onCreate
	// raises no StrictMode violation.
	StrictMode.setThreadPolicy(policy);
	manifestPermissions = new String[] {
		android.Manifest.permission.ACCESS_FINE_LOCATION,
		android.Manifest.permission.CALL_PHONE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
		android.Manifest.permission.CAMERA}; 
	userRequestPermission = new UserRequestPermission(this);
	//----------------Content view------------------------------------
	setContentView(R.layout.splashscreem);
	// From API 23 (M) storage permission is granted at runtime; below that it comes with install,
	// so setup goes straight on.
	if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
		if(userRequestPermission.isPermissionWasGrandted(android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
		{
			continueUpdates();
		}else
		{
			String[] permision = new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE };
			// The request code must match the case handled in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this, permision,
					UserRequestPermission.WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
		}
		}
	else
	{
		continueUpdates();
	}
	
	// Runs on every path, even while the permission request is pending, and sets Constant.JSONPATH
	// again through Util.getDataApplicationFolder.
	setPath();
	 
	}
	 
	 
	/**
	 * Returns true only when every permission in manifestPermissions is granted; for example, if
	 * CAMERA alone is denied, the list holds one entry and the result is false.
	 */
	private boolean checkIfPermissionGranted() {
		boolean value = false;
		NotGrantedPermissions.clear();
		for (String mpermission : manifestPermissions) {
			if (ContextCompat.checkSelfPermission(getApplicationContext(), mpermission) != PackageManager.PERMISSION_GRANTED) {
				NotGrantedPermissions.add(mpermission);
			}
		}
		if (NotGrantedPermissions.size() > 0) {
			value = false;
		} else {
			value = true;
		}
		return value;
	}
	
	private void continueUpdates()
	{
		// Runs before anything reads or writes AppPreference values, such as the version and
		// first-use flags.
		AppPreference.SetPref(getApplicationContext());
		setCurrentVersion();
		setJsonPath();
		initialize();
	}
	
	public void setJsonPath(){
		// getDir returns a private folder named PROJECT_NAME; JSONPATH becomes that folder plus
		// "/json/", with the trailing slash so file names can be appended directly.
		File mydir = getBaseContext().getDir(Constant.PROJECT_NAME, getBaseContext().MODE_PRIVATE);
		File tool = new File("",mydir.getAbsolutePath());
		File dirofDefault = new File(tool.getAbsolutePath(),"json");
		Constant.JSONPATH =  dirofDefault.getAbsolutePath() + "/";
		System.out.println(Constant.JSONPATH);
		// Seeds files only when the json folder is new, so data already saved survives later
		// launches.
		if(!dirofDefault.exists()){
			dirofDefault.mkdirs();
			createInitialFile();
		}
		
	}
	
	//creating directories
	public void setPath(){
		File dirofDefault = Util.getDataApplicationFolder(this, Constant.PROJECT_NAME, "json");
		File dirofImage = Util.getDataApplicationFolder(this, Constant.PROJECT_NAME, "image");
		Constant.JSONPATH =  Util.getDataApplicationFolder(this, Constant.PROJECT_NAME, "json").getAbsolutePath() + "/";
		if(!dirofImage.exists()){
			dirofImage.mkdirs();
		}
		if(!dirofDefault.exists()){
			dirofDefault.mkdirs();
		}
	}
	
	/**
	 * Writes "[]" to one file per ITEMTOSYNC name under JSONPATH, such as JSONPATH +
	 * "producttable.json", which gives five files. An exception stops the loop, so the files after
	 * it are not written.
	 */
	public void createInitialFile(){
		 
		try{
			int itemSize = Constant.ITEMTOSYNC.size();
			for (int x = 0; x < itemSize; x++) {
				File initialFile = new File(Constant.JSONPATH + Constant.ITEMTOSYNC.get(x) + ".json");
					Util.writeFile(initialFile.getAbsolutePath(), "[]");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	//---get current version code----------------------------------//
	public void setCurrentVersion(){
		try {
			// versionCode from the package manager; if the lookup throws, mCurrentVersion stays at
			// its default of 0.
			mCurrentVersion = this.getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	 
	private void initialize() {
		// Created on the calling thread, which is the main thread, so handleMessage runs there and
		// may start activities.
		final Handler handler = new Handler() {
			public void handleMessage(Message m) {
				String action_name = getIntent().getAction();
				System.out.println("----"+action_name);
				// Finishes the splash screen before starting the next one, so back navigation does
				// not return to it.
				finish();
				Intent i;
				// First-use defaults to true, so a missing key sends the user to Instruction.
				if(AppPreference.getBoolean(Constant.PREF_FIRSTUSE, true)){
					i = new Intent(getApplicationContext(), Instruction.class);
				}else{
					i = new Intent(getApplicationContext(), Main.class);
					// Forwards the notification message only when this launch came with the
					// NOTIFICATION action.
					if(Constant.NOTIFICATION.equals(action_name)){
						i.putExtra(Constant.MESSAGE, getIntent().getExtras().getString(Constant.MESSAGE));
						i.setAction(Constant.NOTIFICATION);
					}
				}
				
				startActivity(i);
				overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			}
		};
		Thread splash = new Thread() {
			public void run() {
				try {
					// Fixed 3000 ms splash delay, spent off the main thread.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mUpdatedVersion = AppPreference.getVersion(Constant.PREF_VERSION, 0);
			
				//same stored version: flag the cache; new version or first run: reset the json files
				if(mCurrentVersion==mUpdatedVersion && mUpdatedVersion!=0){
					AppPreference.setUpdated(Constant.PREF_CLEAR, true);
				}
				else{
					createInitialFile();
					AppPreference.setVersion(Constant.PREF_VERSION, mCurrentVersion);
				}	
				// Hands control back to the main thread once the version bookkeeping is done.
				handler.sendEmptyMessage(0);
			}
		};
		splash.start();
	}
	

	@Override
	@TargetApi(Build.VERSION_CODES.M)
	 public void onRequestPermissionsResult(int requestCode, String[] permissions,
			 int[] grantResults) {
		 switch (requestCode) {
		 
		 // Still denied: ask again when a rationale should be shown, otherwise show the settings
		 // alert. Granted: continue setup.
		 case UserRequestPermission.WRITE_EXTERNAL_STORAGE_REQUEST_CODE:
		 if (!userRequestPermission.isPermissionWasGrandted(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
		 if (shouldShowRequestPermissionRationale(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
		 String[] permision = new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE };
		 ActivityCompat.requestPermissions(SplashScreen.this, permision,
		 UserRequestPermission.WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
		 } else {
		 userRequestPermission.showAlertSetting(UserRequestPermission.STORAGE);
		 }
		 break;
		 }else{
			continueUpdates();
		}
		 }
		 }
	 
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	 // On return from an activity started with code 9999, storage permission is checked again:
	 // continue if granted (or before M), otherwise ask again.
	 if (requestCode == 9999) {
	 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		 if(userRequestPermission.isPermissionWasGrandted(android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
		 {
			 continueUpdates();
		 }else
		 {
			String[] permision = new String[] { android.Manifest.permission.WRITE_EXTERNAL_STORAGE };
		 ActivityCompat.requestPermissions(SplashScreen.this, permision,
				 UserRequestPermission.WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
			}
		 } 
	 else{
		 continueUpdates();
		 }
	 }
	 }


}
