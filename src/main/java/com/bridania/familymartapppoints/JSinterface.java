/*
 * Bridges a WebView page to native Android work: methods marked @JavascriptInterface are called
 * from page script, check permissions and connectivity, then start web-service calls, pickers,
 * Facebook login or location lookups. Results come back through TaskFinish or FcmHelper callbacks.
 * These store JSON under Constant.JSONPATH or in AppPreference, then call a named javascript:
 * function so the page can reread the data through getJSON. The progress dialog, the stored member
 * ID and the table files are shared across calls. setUserRequestPermission must run before any
 * method that checks a permission, and a login must have stored a member ID before member-specific
 * requests send a non-empty one.
 */
package com.bridania.familymartapppoints;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.bridania.activity.FullImageView;
import com.bridania.activity.Main;
import com.bridania.constant.Constant;
import com.bridania.constant.FunctionAndParameter;
import com.bridania.constant.JsonKey;
import com.bridania.pushnotification.FcmHelper;
import com.bridania.pushnotification.ServerUtilities;
import com.bridania.transaction.DefaultWebservice;
import com.bridania.util.AppPreference;
import com.bridania.util.ButtomDialog;
import com.bridania.util.DialogSnippet;
import com.bridania.util.GalleryAndCameraHelper;
import com.bridania.util.GlobalAlert;
import com.bridania.util.GpsTrackerClass;
import com.bridania.util.Util;
import com.bridania.webservicetask.JSONArrayWebService;
import com.bridania.webservicetask.TaskFinish;
import com.bridania.webservicetask.WebseriveTaskUtil;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use to call from Javascript
 * **/public class JSinterface implements FbLogin.CallBack{
	/**
	 * Set only through setUserRequestPermission; the permission-gated methods dereference it
	 * without a null check, so they fail until it is set. When a permission is missing they
	 * request it and return without doing the work, and the page has to call again.
	 */
	private UserRequestPermission userRequestPermission;
	private Context context;
	private WebView webView;
	/**
	 * Filled by the first getInstance call; later calls return it whatever their arguments, while
	 * the public constructor still builds separate objects.
	 */
	public static JSinterface instance;
	private GlobalAlert globalAlert;
	/**
	 * Replaced on every login path, so only the most recent token request is referenced here.
	 */
	private FcmHelper fcmHelper;
	private Activity activity;
	private ButtomDialog buttomDialog;
	/**
	 * Holds the string handed over by loadMainViewCtrl until it is read through getData.
	 */
	private String data;
	private Tracker analiticsTracker;
	private GpsTrackerClass tracker;
	private FbLogin fbLogin;
	/**
	 * Shared by getMerchantDetailsByMerchantID and getMerchantList. Each overwrites it, and their
	 * result handlers null it through clearValue, so it only holds the latest of those requests.
	 */
	private TaskFinish taskFinish;
	/**
	 * The progress dialog used by most requests; sync and getCompleteData build their own, so
	 * dismissing one does not close another.
	 */
	private DialogSnippet dialogSnippet;
	
	public static JSinterface getInstance(Context  context,WebView webView){
		// Not synchronized, so two first calls on different threads could each build an object.
		if(instance==null){
			instance=new JSinterface(context,webView);
		}
		return instance;
	}
	public JSinterface(Context context,WebView webView) {
		this.globalAlert=new GlobalAlert(context);
		// The context must be an Activity, and its application an AnalyticsApplication, or the
		// casts here and below throw ClassCastException during construction.
		this.activity=(Activity)context;
		this.webView=webView;
		this.context=context;
		this.tracker=GpsTrackerClass.getInstance(context);
		this.dialogSnippet=new DialogSnippet();
		// Prepared here and again before most requests, so each show uses a dialog bound to the
		// current context.
		dialogSnippet.setProgressDialog(context);
		this.fbLogin=FbLogin.getInstance();
		AnalyticsApplication analitcs=(AnalyticsApplication)activity.getApplication();
		this.analiticsTracker=analitcs.getDefaultTracker();
	}
	//======================================================== BOTTOM SHEET DIAOLOG =========================================//
	public void setUserRequestPermission(UserRequestPermission userRequestPermission){
		this.userRequestPermission=userRequestPermission;
	}
	@JavascriptInterface
	public void selectPhoto(){
		// Requires the context to be Main, because picker and camera results return to its
		// onActivityResult under the request codes below.
		final Main main=(Main)context;
		buttomDialog = new ButtomDialog(context,R.style.MaterialDialogSheet);
		buttomDialog.setDialogAction(new ButtomDialog.DialogAction(){
				@Override
				public void callGallery(){
					// Below KitKat a chooser over ACTION_GET_CONTENT is used. From KitKat on,
					// ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE runs under a different request
					// code, so the result handler can tell the two apart.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {        	
						Intent intent = new Intent();
						intent.setType("image/jpeg");
						intent.setAction(Intent.ACTION_GET_CONTENT);
						main.startActivityForResult(Intent.createChooser(intent,"Choose Images "),Constant.GALLERY_INTENT_CALLED);
				    } else {
				    		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				    		intent.addCategory(Intent.CATEGORY_OPENABLE);
				    		intent.setType("image/jpeg");
				    		main.startActivityForResult(intent, Constant.GALLERY_KITKAT_INTENT_CALLED);
				      
				    }
				}
				@Override
				public void callTakePicture(){
					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File photoFile;
					// Only launches when some installed app handles image capture; otherwise the
					// tap does nothing.
					if (takePictureIntent.resolveActivity(main.getPackageManager()) != null) {
						photoFile = null;
						try{
							// The file is created first so the camera app writes the full photo to
							// it through EXTRA_OUTPUT. If creation throws, an alert is shown and
							// the camera is not started.
							photoFile = GalleryAndCameraHelper.createImageFile();
						}catch(Exception ex){
							globalAlert.alertError(ex, "Error");
						}
						if(photoFile != null){
							takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
							main.startActivityForResult(takePictureIntent,Constant.CAMERA_REQUEST);
						}
					}
				}
		});
		buttomDialog.showDialog();
	}
	/**
	 * Returns the dialog that selectPhoto last created; null until selectPhoto has run.
	 */
	public ButtomDialog getButtomDialog(){
		return buttomDialog;
	}
	
	//=========================================================END BOTTOM SHEET DIAGLOG ======================================//
	//========================================================FOR LOAD VIEW COMMUNICATION ====================================//
	@JavascriptInterface
	public void loadMainViewCtrl(String fromServer){
		// Stored before finish so the string stays readable through getData after the activity
		// closes.
		this.setData(fromServer);
		activity.finish();
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	//==================================================================LOGIN ===========================================//
	@JavascriptInterface
	public void loginUserWithPW(final String email,final String password){
		// A successful login writes the loyalty table file, so storage permission is checked
		// first; without it the permission is requested and nothing else happens.
		if(userRequestPermission.isPermissionWasGrandted(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			dialogSnippet.setProgressDialog(context);
			if(Util.checkIntenetConnection(context)){
				fcmHelper=new FcmHelper(context);
				// Login waits for an FCM token: this callback runs after getFcmID below and sends
				// deviceID, email and password with APP_LOGIN, and loginCallback handles the
				// response.
				fcmHelper.setCallback(new FcmHelper.Callback() {
					@Override
					public void onSucces(String gcmID) {
						try{
							final String deviceID=Util.getDeviceId(context);
							// A blank token goes to ServerUtilities.get and no login request is
							// sent, so the page gets no loginCallback on that path.
							if(Util.isBlank(gcmID)){
								ServerUtilities.get(gcmID,deviceID);
							}else if(!Util.isBlank(gcmID)){//register successfully
									dialogSnippet.showProgressDialog();
									TaskFinish taskFinish=loginCallback();
									final DefaultWebservice defaultWebservice=new DefaultWebservice();
									defaultWebservice.login(new String[]{deviceID,email,password}, taskFinish,FunctionAndParameter.APP_LOGIN,null,"false");
							}else{
								dialogSnippet.dismissProgressDialog();
								Object[] param={true,"Login Failed:","An error occurred while logging in. Please check your internet connection and try again."};
								globalAlert.showPopUpError(param);
							}
						}catch(Exception connectionTimeOut){
							Object[] param={true,"Login Failed:","An error occurred while logging in. Please check your internet connection and try again."};
							globalAlert.showPopUpError(param);
							connectionTimeOut.printStackTrace();
						}
					}
					@Override
					public void onError() {
						Object[] param={true,"Login Failed:","An error occurred while logging in. Please check your internet connection and try again."};
						globalAlert.showPopUpError(param);
					}
					
				}			);
				fcmHelper.getFcmID();
			}else{
				Object[] param={true,"Login Failed:","An error occurred while logging in. Please check your internet connection and try again."};
				globalAlert.showPopUpError(param);
			}
		}else{
			userRequestPermission.requestPermission(UserRequestPermission.STORAGE);
		}
	
	}
	//============================================= SYNC WITHALERT AND WITHOUT DIALOG ============================//
	@JavascriptInterface
	public void sync(final String tableName){
		// Same storage gate as login, since the synced table is written to a file.
		if(userRequestPermission.isPermissionWasGrandted(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			if(Util.checkIntenetConnection(context)){
				final DialogSnippet dialogSnippet=new DialogSnippet();
				dialogSnippet.setProgressDialog(context);
				dialogSnippet.showProgressDialog();
				// String.matches treats LOYALTY_PROFILE as a regular expression that must match
				// the whole table name. Only on a match is an analytics screen view sent, and a
				// failure there is printed without stopping the sync.
				if(tableName.matches(FunctionAndParameter.LOYALTY_PROFILE)){
					try{
						analiticsTracker.setScreenName(FunctionAndParameter.LOYALTY_PROFILE);
						analiticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
					}catch(Exception ee){
						ee.printStackTrace();
					}
				}
				// createSyncParam returns two maps, passed as the request's two parameter sets
				// together with the API URL and the "BOTH" mode.
				final  Object[] param =DefaultWebservice.getInstance().createSyncParam(tableName);
				final Object[] params={FunctionAndParameter.API_URL,"BOTH",param[0],param[1]};
				final JSONArrayWebService arrayWebService=new JSONArrayWebService();
				arrayWebService.execute(params);
				arrayWebService.setOnTaskFinish(new TaskFinish() {
					@Override
					public void OnTaskFihishedEvent(final Object result) {
						try{
							// parseSyncData writes the file before syncCallback runs, so the page
							// reads fresh data. An invalid table name or malformed response raises
							// JSONException and skips the callback; the dialog is dismissed either
							// way.
							parseSyncData(tableName,result);
							webView.loadUrl("javascript:syncCallback()");
							System.gc();
						}catch(JSONException jsonError){
							globalAlert.alertError(jsonError,"Syncing Failed:");
							jsonError.printStackTrace();
						}
						dialogSnippet.dismissProgressDialog();
					}
					@Override
					public void OnTasKError(Exception result) {
						// The loyalty profile table gets the login wording, any other table the
						// generic sync wording.
						Object[] param={true,"Syncing Failed:",(!tableName.matches(FunctionAndParameter.LOYALTY_PROFILE))?"There's an error while Syncing the data":"An error occurred while logging in. Please check your internet connection and try again."};
						globalAlert.showPopUpError(param);
						dialogSnippet.dismissProgressDialog();
					}

					@Override
					public void OnTaskCancel() {
						dialogSnippet.dismissProgressDialog();
					}
				});
			}else{//else of interet connection
				globalAlert.alertError(new ConnectException(), "Syncing Failed:");
			}
		}else{
			userRequestPermission.requestPermission(UserRequestPermission.STORAGE);
		}
	}
	@JavascriptInterface
	public void getCompleteData(){
		if(userRequestPermission.isPermissionWasGrandted(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			if(Util.checkIntenetConnection(context)){
				final DialogSnippet dialogSnippet=new DialogSnippet();
				dialogSnippet.setProgressDialog(context);
				dialogSnippet.showProgressDialog();
				// Same flow as sync, fixed to the loyaltytable file and reporting through
				// getCompleteDataCallback.
				final  Object[] param =DefaultWebservice.getInstance().createSyncParam("loyaltytable");
				final Object[] params={FunctionAndParameter.API_URL,"BOTH",param[0],param[1]};
				final JSONArrayWebService arrayWebService=new JSONArrayWebService();
				arrayWebService.execute(params);
				arrayWebService.setOnTaskFinish(new TaskFinish() {
					@Override
					public void OnTaskFihishedEvent(final Object result) {
						try{
							parseSyncData("loyaltytable",result);
							webView.loadUrl("javascript:getCompleteDataCallback()");
							System.gc();
						}catch(JSONException jsonError){
							globalAlert.alertError(jsonError,"Getting Update's  Failed:");
							jsonError.printStackTrace();
						}
						dialogSnippet.dismissProgressDialog();
					}
					@Override
					public void OnTasKError(Exception result) {
						Object[] param={true,"Getting Update's  Failed:","Unable to Get Your Updated Points"};
						globalAlert.showPopUpError(param);
						dialogSnippet.dismissProgressDialog();
					}

					@Override
					public void OnTaskCancel() {
						dialogSnippet.dismissProgressDialog();
					}
				});
			}else{//else of interet connection
				globalAlert.alertError(new ConnectException(), "Syncing Failed:");
			}
		}else{
			userRequestPermission.requestPermission(UserRequestPermission.STORAGE);
		}
	}
	//=========================================== FB LOGIN METHOD HERE ====================================//
	@JavascriptInterface
	public void fbLogin(){
		if(userRequestPermission.isPermissionWasGrandted(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			if(Util.checkIntenetConnection(context)){
				// Starts the Facebook SDK login for public_profile and email. This object is
				// registered with FbLogin, so the outcome arrives in onComplete, onError or
				// onCancel.
				LoginManager.getInstance().logInWithReadPermissions((Main)context,Arrays.asList("public_profile","email"));
				fbLogin.setCallback(this);
			}else{
				Toast.makeText(context,"No Internet Connection",Toast.LENGTH_LONG).show();
			}
		}else{
			userRequestPermission.requestPermission(UserRequestPermission.STORAGE);
		}
	}
	/**
	 * Runs the request synchronously on the calling thread; synchronized keeps two calls on this
	 * object from writing table files at once. Returns false on any exception, including an
	 * invalid table name. A server error response only gets a popup from parseSyncData, so it
	 * still returns true.
	 */
	public synchronized boolean syncNoAlert(String tableName){
		final Object[] param=DefaultWebservice.getInstance().createSyncParam(tableName);
		try{
			final String toBeWriteValue=WebseriveTaskUtil.httpRequest(FunctionAndParameter.API_URL,"BOTH", (HashMap)param[0], (HashMap)param[1]);
			parseSyncData(tableName,toBeWriteValue);
		
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	private void parseSyncData(final String tableName,final Object result)throws JSONException{
		// The first element of the response carries either an error description or a DATA array of
		// rows.
		JSONArray  jsonArray=JSONArrayWebService.objectToJsonArray(result);
		if(GlobalAlert.checkIfResponseIsError(jsonArray)){
			Object[] param={true,"Error Syncing",JSONArrayWebService.objectToJsonArray(result).getJSONObject(0).getString(JsonKey.DESCRIPTION)};
			globalAlert.showPopUpError(param);
		}else{
			JSONArray campaignJson=jsonArray.getJSONObject(0).getJSONArray(JsonKey.DATA);
			Util.capatalizeString(tableName);
			// Checked before writing, so a table name cannot place the file outside the JSON
			// folder.
			if(!isInJsonFolder(tableName)){
				throw new JSONException("Invalid table name: "+tableName);
			}
			// An empty DATA array is written as "[]", so readers always find a JSON array.
			final String toBeWriteValue=(campaignJson.length()!=0)?campaignJson.toString():"[]";
			Util.writeFile(Constant.JSONPATH+tableName+".json",toBeWriteValue);
			System.out.println("Sync = " +toBeWriteValue);
		}
	}
	/**
	 * Resolves both the folder and the requested file to canonical paths and requires the file's
	 * parent to be that folder. For example "points" passes, while a name containing a separator
	 * or one that climbs with "../" resolves elsewhere and fails. An IOException while resolving
	 * also fails.
	 */
	private static boolean isInJsonFolder(String tableName){
		try{
			final File base=new File(Constant.JSONPATH+".json").getCanonicalFile().getParentFile();
			final File target=new File(Constant.JSONPATH+tableName+".json").getCanonicalFile();
			return base!=null && base.equals(target.getParentFile());
		}catch(IOException e){
			return false;
		}
	}
	//===================================================================REGISTRATION===========================//
	@JavascriptInterface
	public void registration(String jsonRegistration){
		// The dialog is shown before the connectivity check and dismissed again in the offline
		// branch.
		dialogSnippet.setProgressDialog(context);
		dialogSnippet.showProgressDialog();
		if(Util.checkIntenetConnection(context)){
			TaskFinish taskFinish=new TaskFinish(){
				@Override
				public void OnTaskFihishedEvent(Object result) {
					dialogSnippet.dismissProgressDialog();
					try {
						JSONArray  jsonArray=JSONArrayWebService.objectToJsonArray(result);
						System.out.println("registration "+jsonArray);
						// On success the page's registrationCallback runs, then the description
						// from the first DATA row is shown in a message box.
						if(GlobalAlert.checkIfResponseIsError(jsonArray)){
							Object[] param={true,"Registration Failed:",JSONArrayWebService.objectToJsonArray(result).getJSONObject(0).getString(JsonKey.DESCRIPTION)};
							globalAlert.showPopUpError(param);
						}else{//success 		
							webView.loadUrl("javascript:registrationCallback()");
							msgBox(JSONArrayWebService.objectToJsonArray(result).getJSONObject(0).getJSONArray(JsonKey.DATA).getJSONObject(0).getString(JsonKey.DESCRIPTION),"Registration Completed");
						}
					} catch (JSONException e) {
						globalAlert.alertError(e, "Registration Failed:");
					}
				}

				@Override
				public void OnTasKError(Exception result) {
					dialogSnippet.dismissProgressDialog();
					globalAlert.alertError(result, "Registration Failed:");
				}

				@Override
				public void OnTaskCancel() {
					dialogSnippet.dismissProgressDialog();
				}
			};
			try{
				DefaultWebservice defaultWebservice=new DefaultWebservice();
				// An exception while starting the request is only printed, so no alert is raised
				// on that path.
				defaultWebservice.registrationOrUpdateProfile(jsonRegistration,taskFinish,FunctionAndParameter.APP_REGISTRAION);
			}catch(Exception error){
				error.printStackTrace();
			}
		}else{
			dialogSnippet.dismissProgressDialog();
			globalAlert.alertError(new ConnectException(),"Registration Failed:");
		}
	}
	//=============================================== GENERATING ALERT MSG BOX ======================================//
	@JavascriptInterface
	public void msgBox(final String message,final String title){
		// The OK listener is empty; pressing it just closes the dialog.
		new AlertDialog.Builder(context).setTitle(title)
		.setMessage(message).setPositiveButton("OK",new DialogInterface.OnClickListener() {			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		}).show();
	}
	@JavascriptInterface
	public String loggedIn(){
		System.out.println(AppPreference.getString("isLogin","false"));
		// Returns the stored flag as a string, "false" until loginCallback stores "true".
		return AppPreference.getString("isLogin","false");
	}
	@JavascriptInterface
	public String jsonPath(){
		System.out.println("Path = " +Constant.JSONPATH);
		return Constant.JSONPATH;
	}
	@JavascriptInterface
	public String getJSON(String tableName){
		System.out.println();
		// Starts as "[]", so the page gets an empty array when the name fails the folder check or
		// the file cannot be read.
		String jsonValue="[]";
		try{
			if(!isInJsonFolder(tableName)){
				throw new IOException("Invalid table name: "+tableName);
			}
			final String filePath=Constant.JSONPATH+tableName+".json";
			System.out.println("filePath = "+filePath);
			// The file is read twice, once for this log line and once for the return value.
			System.out.println("Value = "+Util.getStringFromFile(filePath));
			jsonValue=Util.getStringFromFile(filePath);
		}catch(Exception error){
			error.printStackTrace();
		}
		return jsonValue;
	}
	@JavascriptInterface
	public void log(String message){
		Toast.makeText(context, message,Toast.LENGTH_LONG).show();
		System.out.println(message);
	}
	@JavascriptInterface
	public void socialMediaLink(String apiUrl,final String url){
		try
	    {
			String[] fbId=apiUrl.split("\\/");
			System.out.println("api url - "+getFacebookPageURL(context, fbId[3])+" 123 browser url - "+url);
	        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getFacebookPageURL(context,fbId[3])));
	        context.startActivity(intent);
	    }catch(Throwable e)
	    {
	    	try{
		    	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		        context.startActivity(intent);
	    	}catch(Throwable e2){
	    	  // Reached only when both the app link and the plain URL fail to open.
	    	  Toast.makeText(context,"There's an Error With the social media link",Toast.LENGTH_LONG).show();
	    	}
	    }
	}
	public String getFacebookPageURL(Context  context,String fbId) {
		final PackageManager packageManager = context.getPackageManager();
        String facebookUrl;
		try{
            // Throws NameNotFoundException when the Facebook app is absent, which selects the
            // profile form below.
            int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) { //newer versions of fb app
                facebookUrl ="fb://page/"+fbId;
            } else { 
            	//older versions of fb app
                facebookUrl ="fb://profile/"+fbId;
            }
        } catch (PackageManager.NameNotFoundException e) {
            facebookUrl ="fb://profile/"+fbId;
        }
        return facebookUrl;
	}
	@JavascriptInterface
	public void getLatLong() {
		System.out.println("TEST");
		// Needs location permission and connectivity; offline shows a toast and no callback.
		if(userRequestPermission.isPermissionWasGrandted(Manifest.permission.ACCESS_FINE_LOCATION)){
			if(Util.checkIntenetConnection(context)){
				tracker.getLocation();
				// When location is unavailable the settings alert is shown and the page gets no
				// callback.
				if(tracker.canGetLocation()){
					// Both values are joined into one quoted argument: latitude 1.5 and longitude
					// 103.8 give getLatLongCallback('1.5,103.8').
					final String latitude=tracker.getLatitude()!=0?String.valueOf(tracker.getLatitude()):"0.0";
					final String longitude=tracker.getLongitude()!=0?String.valueOf(tracker.getLongitude()):"0.0";
					// JavascriptInterface methods run on a WebView background thread, while
					// loadUrl must run on the UI thread, hence the post.
					webView.post(new Runnable() {
						
						@Override
						public void run() {
							System.out.println(String.format("javascript:getLatLongCallback('%s')", latitude+","+longitude));
							webView.loadUrl(String.format("javascript:getLatLongCallback('%s')", latitude+","+longitude));
							
						}
					});
				}else{
					tracker.showSettingsAlert();
				}
			}else{
				Toast.makeText(context,"Unable to Show Direction",Toast.LENGTH_LONG).show();
			}
		}else{
			userRequestPermission.requestPermission(UserRequestPermission.LOCATION);
		}
		
	}
	@JavascriptInterface
	public void viewImg(String dataUrl){
		System.out.println(dataUrl);
		// Keeps the part after the first comma of a data URL, so "header,payload" passes
		// "payload"; a string without a comma throws ArrayIndexOutOfBoundsException.
		String imageDataBytes=dataUrl.split(",")[1];
		Intent fulLImageView=new Intent(context,FullImageView.class);
		fulLImageView.putExtra("dataUrl",imageDataBytes);
		context.startActivity(fulLImageView);
	}
	@JavascriptInterface
	public void fbLoginWithEmailIsVerified(final String email,final  String isFbLogin){
		if(userRequestPermission.isPermissionWasGrandted(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			if(Util.checkIntenetConnection(context)){
				fcmHelper=new FcmHelper(context);
				fcmHelper.setCallback(new FcmHelper.Callback() {
					@Override
					public void  onSucces(String gcmID) {
						final String deviceID=Util.getDeviceId(context);
						try{
							if(Util.isBlank(gcmID)){
								ServerUtilities.get(gcmID,deviceID);
							}else if(!Util.isBlank(gcmID)){//register successfully
								final String fbJsonString= AppPreference.getString("fbobject", "");
								// If onComplete never stored a profile, the login cannot continue
								// and a popup is shown.
								if(!Util.isBlank(fbJsonString)){
									final JSONObject jsonObject=new JSONObject(fbJsonString);
									DefaultWebservice defaultWebservice=new DefaultWebservice();
									// registerFbCallBack is evaluated as an argument, so its
									// progress dialog appears just before the request is sent;
									// successFbRegistrationCallback handles the reply.
									defaultWebservice.login(new String[]{deviceID,email,jsonObject.getString("id")}, registerFbCallBack(),FunctionAndParameter.FB_LOGIN,new JSONObject(fbJsonString),"false");
								}else{
									Object[] param={true,"Login Failed:","An error occurred while logging in. Please check your internet connection and try again."};
									globalAlert.showPopUpError(param);
								}
							}
						}catch(Exception error){
							error.printStackTrace();
						}
					}
					
					@Override
					public void onError() {
						Object[] param={true,"Login Failed:","An error occurred while logging in. Please check your internet connection and try again."};
						globalAlert.showPopUpError(param);
						
					}
					
				}			);
				fcmHelper.getFcmID();
			
			}else{
				globalAlert.alertError(new ConnectException(), "Login Failed:");
			}
		}else{
			userRequestPermission.requestPermission(UserRequestPermission.STORAGE);
		}
		
	}
	/**
	 * Shows the progress dialog as soon as it is called, then returns a handler that dismisses it
	 * on a result or error.
	 */
	private TaskFinish registerFbCallBack() {
		dialogSnippet.setProgressDialog(context);
		dialogSnippet.showProgressDialog();
		final TaskFinish fbRegistrationCallback=new TaskFinish() {
			@Override
			public void OnTaskFihishedEvent(Object result) {
				dialogSnippet.dismissProgressDialog();
				successFbRegistrationCallback(result);
			}
			@Override
			public void OnTasKError(Exception result) {
				Object[] param={true,"Registration Failed:","Unable to Get Your Updated Points"};
				globalAlert.showPopUpError(param);
				dialogSnippet.dismissProgressDialog();
			}
			@Override
			public void OnTaskCancel() {
				
			}
		};
		return fbRegistrationCallback;
	}
	/**
	 * An error response shows the server's description; success calls the page's saveEmailCallback
	 * and shows the description of the first DATA row.
	 */
	private void successFbRegistrationCallback(Object result) {
		  try {
			JSONArray  jsonArray=JSONArrayWebService.objectToJsonArray(result);
			if(GlobalAlert.checkIfResponseIsError(jsonArray)){
				Object[] param={true,"Registration Failed:",JSONArrayWebService.objectToJsonArray(result).getJSONObject(0).getString(JsonKey.DESCRIPTION)};
				globalAlert.showPopUpError(param);
			} else {
				webView.loadUrl("javascript:saveEmailCallback()");
				msgBox(JSONArrayWebService.objectToJsonArray(result).getJSONObject(0).getJSONArray(JsonKey.DATA).getJSONObject(0).getString(JsonKey.DESCRIPTION),"Registration Completed");
			}
		 } catch (JSONException e) {
			globalAlert.alertError(e, "Registration Failed:");
		 }
    }
    @JavascriptInterface
    public void updateAccountDetails(String jsonRegistration){
    	if(userRequestPermission.isPermissionWasGrandted(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
		    	if(Util.checkIntenetConnection(context)){
		    			dialogSnippet.setProgressDialog(context);
		    			dialogSnippet.showProgressDialog();
		    			TaskFinish taskFinish=new TaskFinish(){
							@Override
							public void OnTaskFihishedEvent(Object result) {
								dismissOnMainThread();
								try {
									JSONArray  jsonArray=JSONArrayWebService.objectToJsonArray(result);
									System.out.println("registration "+jsonArray);
									if(GlobalAlert.checkIfResponseIsError(jsonArray)){
										Object[] param={true,"Updating Error",JSONArrayWebService.objectToJsonArray(result).getJSONObject(0).getString(JsonKey.DESCRIPTION)};
										globalAlert.showPopUpError(param);
									}else{//success
										// On success the returned DATA rows replace the loyalty
										// table file, so the page rereads the updated profile
										// after updateAccountDetailsCallback.
										final JSONArray campaignJson=jsonArray.getJSONObject(0).getJSONArray(JsonKey.DATA);
										System.out.println(campaignJson);
										final String toBeWriteValue=(campaignJson.length()!=0)?campaignJson.toString():"[]";
										Util.writeFile(Constant.JSONPATH+Constant.TABLE_LOYAL+".json",toBeWriteValue);
										webView.loadUrl("javascript:updateAccountDetailsCallback()");
										msgBox("User Profile Successfully Updated","Update Success");
									}
								} catch (JSONException e) {
									globalAlert.alertError(e, FunctionAndParameter.UPDATE_MEMBER_PROFILE);
									e.printStackTrace();
								}
							}
							@Override
							public void OnTasKError(Exception result) {
								dismissOnMainThread();
								globalAlert.alertError(result,  FunctionAndParameter.UPDATE_MEMBER_PROFILE);
							}
							@Override
							public void OnTaskCancel() {
								dismissOnMainThread();
							}
		    			};
		    			try{
		    				DefaultWebservice defaultWebservice=new DefaultWebservice();
		    				defaultWebservice.registrationOrUpdateProfile(jsonRegistration,taskFinish, FunctionAndParameter.UPDATE_MEMBER_PROFILE);
		    			}catch(Exception error){
		    				error.printStackTrace();
		    			}
		    	}else{ //interet connection
		    		dismissOnMainThread();
		    		Object[] param={true,"Updating Profile Failed:","There's an Error Your Profile"};
		  			globalAlert.showPopUpError(param);
		    	}
		}else{
			userRequestPermission.requestPermission(UserRequestPermission.STORAGE);
		}
    }
   //=========================================================FB CALL BACK ======================================//
	@Override
	public void onComplete(final JSONObject object, GraphResponse response) {
			// Runs after a successful Facebook login. Like loginUserWithPW it waits for an FCM
			// token, then either logs in with the profile's email and Facebook ID or asks the page
			// for an email when the profile has none.
			if(Util.checkIntenetConnection(context)){
				fcmHelper=new FcmHelper(context);
				fcmHelper.setCallback(new FcmHelper.Callback() {
					@Override
					public void onSucces(String gcmID) {
						dialogSnippet.dismissProgressDialog();
						try{
							final String deviceID=Util.getDeviceId(context);
							if(Util.isBlank(gcmID)){
								ServerUtilities.get(gcmID,deviceID);
							}else if(!Util.isBlank(gcmID)){//register successfully
								TaskFinish taskFinish=loginCallback();
								// Stored before the email check, so fbLoginWithEmailIsVerified can
								// rebuild the profile after the page asks for the email.
								AppPreference.putString("fbobject",object.toString());
								if(object.has("email")){
									dialogSnippet.showProgressDialog();
									System.out.println(object);
									DefaultWebservice defaultWebservice=new DefaultWebservice();
									defaultWebservice.login(new String[]{deviceID,object.getString("email"),object.getString("id")}, taskFinish,FunctionAndParameter.FB_LOGIN,object,"true");
								
								}else{
								  webView.loadUrl("javascript:showEmailInput()");
								}
							}else{//else of gcm
								Object[] param={true,"Login Failed:","An error occurred while logging in. Please check your internet connection and try again."};
								globalAlert.showPopUpError(param);
							}
						}catch(Exception ConnectionTimeOut){
							globalAlert.alertError(new ConnectException(), "Login Failed:");
							
						}
						
					}
					
					@Override
					public void onError() {
						Object[] param={true,"Login Failed:","An error occurred while logging in. Please check your internet connection and try again."};
						globalAlert.showPopUpError(param);
					}
				}		);
				fcmHelper.getFcmID();
				dialogSnippet.setProgressDialog(context);
			}else{
				globalAlert.alertError(new ConnectException(), "Login Failed:");
		
		}
	}
	@Override
	public void onError() {
		System.out.println("onError ");
	}
	@Override
	public void onCancel() {
		System.out.println("onCancel ");
	}	
	//===========================================  CALL BACK =========================================================//
	public TaskFinish loginCallback(){
		// Shared result handler for password and Facebook logins. A success writes the DATA rows
		// to the loyalty table file and marks the user logged in. It then reads member ID, qrApp
		// and a display name from the "profile" object of the second row before calling the page's
		// loginCallback.
		TaskFinish taskFinish=new TaskFinish(){

			@Override
			public void OnTaskFihishedEvent(Object result) {
				dismissOnMainThread();
				try {
					JSONArray  jsonArray=JSONArrayWebService.objectToJsonArray(result);
					if(GlobalAlert.checkIfResponseIsError(jsonArray)){
						Object[] param={true,"Login Failed:",JSONArrayWebService.objectToJsonArray(result).getJSONObject(0).getString(JsonKey.DESCRIPTION)};
						globalAlert.showPopUpError(param);
					}else{//success
						final JSONArray campaignJson=jsonArray.getJSONObject(0).getJSONArray(JsonKey.DATA);
						System.out.println(campaignJson);
						// Written before the profile is read, so a JSONException from a missing
						// profile field still leaves this file written and isLogin set to "true".
						final String toBeWriteValue=(campaignJson.length()!=0)?campaignJson.toString():"[]";
						Util.writeFile(Constant.JSONPATH+Constant.TABLE_LOYAL+".json",toBeWriteValue);
						AppPreference.putString("isLogin","true");
						// The profile lives in row 1, so DATA needs at least two rows, and
						// memberID must be present, or getJSONObject/getString throws.
						final String id=campaignJson.getJSONObject(1).getJSONObject("profile").getString("memberID");
						// qrApp is optional and stored as "" when absent.
						final String  qrApp=campaignJson.getJSONObject(1).getJSONObject("profile").has("qrApp")?campaignJson.getJSONObject(1).getJSONObject("profile").getString("qrApp"):"";
						// The display name prefers fname, then email, then qrApp; a profile with
						// none of the three throws JSONException.
						final String fnameOrEmailOrID=campaignJson.getJSONObject(1).getJSONObject("profile").has("fname")?campaignJson.getJSONObject(1).getJSONObject("profile").getString("fname"):campaignJson.getJSONObject(1).getJSONObject("profile").has("email")?campaignJson.getJSONObject(1).getJSONObject("profile").getString("email"):campaignJson.getJSONObject(1).getJSONObject("profile").getString("qrApp");
						System.out.println("loginCallback = "+ fnameOrEmailOrID);
						AppPreference.putString(context.getString(R.string.qrApp), qrApp);
						AppPreference.putString(context.getString(R.string.displayName), fnameOrEmailOrID);
						System.out.println("toBeWriteValue ID " +id);
						// This member ID is what later merchant, profile and voucher requests
						// send.
						AppPreference.putString(FunctionAndParameter.MEMBER_ID,id);
						webView.loadUrl("javascript:loginCallback()");										
					}
					dialogSnippet.dismissProgressDialog();
				} catch (JSONException e) {
					dialogSnippet.dismissProgressDialog();
					globalAlert.alertError(e, "Login Failed:");
					e.printStackTrace();
				}
				
			}

			@Override
			public void OnTasKError(Exception result) {
				dialogSnippet.dismissProgressDialog();
				dismissOnMainThread();
				globalAlert.alertError(result, "Login Failed:");
			}

			@Override
			public void OnTaskCancel() {
				dialogSnippet.dismissProgressDialog();
				dismissOnMainThread();						
			}
		};
		return taskFinish;
   }
	
	//========================================================================= CALLBACK ===============================//
	@JavascriptInterface
	public void getMerchantDetailsByMerchantID(final String merchantID){
		if(Util.checkIntenetConnection(context)){
			createDialog();
			DefaultWebservice defaultWebservice=new DefaultWebservice();
			taskFinish=new TaskFinish(){
				@Override
				public void OnTaskFihishedEvent(Object result) {
					dialogSnippet.dismissProgressDialog();
					getMechantDetailsResultCallback(result);
				}
				@Override
				public void OnTasKError(Exception result) {
					dialogSnippet.dismissProgressDialog();
					globalAlert.alertError(result, "Error");
					
				}

				@Override
				public void OnTaskCancel() {
					dialogSnippet.dismissProgressDialog();
				}
			};
			try{
				// Sends "" as the member ID when no login has stored one.
				final String memberID=AppPreference.getString(FunctionAndParameter.MEMBER_ID, "");
				defaultWebservice.getCompleteMerchantData(taskFinish,memberID,merchantID);
			}catch(Exception error){
				error.printStackTrace();
			}
		}else{
			globalAlert.alertError(new ConnectException(), "Error");
		}	
	}
	public void getMechantDetailsResultCallback(Object result) {
			try{
			    JSONArray  jsonArray=JSONArrayWebService.objectToJsonArray(result);
				// Errors are detected here with hasKeyError, while the login and sync handlers use
				// checkIfResponseIsError.
				if(GlobalAlert.hasKeyError(jsonArray)){
					Object[] param={true,"Error",JSONArrayWebService.objectToJsonArray(result).getJSONObject(0).getString(JsonKey.DESCRIPTION)};
					globalAlert.showPopUpError(param);
				}else{//success
					
					System.out.println("TEST- "+jsonArray.getJSONObject(0).getString(JsonKey.DATA));
					// DATA is read as a string, trimmed and escaped with scriptString, so quotes,
					// backslashes and % in it cannot break the javascript: URL.
					webView.loadUrl(String.format("javascript:getMerchantDetailsByMemberIDCallback('%s')", scriptString(jsonArray.getJSONObject(0).getString(JsonKey.DATA).trim())));
				}
			 } catch (JSONException e){
				 globalAlert.alertError(e, "Error");
			 }
			// Runs after an error too, releasing the shared taskFinish.
			clearValue();
	}
	@JavascriptInterface
	public void getAccountDetails(){
		if(userRequestPermission.isPermissionWasGrandted(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
			if(Util.checkIntenetConnection(context)){
				dialogSnippet.setProgressDialog(context);
				dialogSnippet.showProgressDialog();
				DefaultWebservice defaultWebservice=new DefaultWebservice();
				TaskFinish taskFinish=new TaskFinish(){
					@Override
					public void OnTaskFihishedEvent(Object result) {
						dialogSnippet.dismissProgressDialog();
						getAccountDetailCallback(result);
					}
					@Override
					public void OnTasKError(Exception result) {
						dialogSnippet.dismissProgressDialog();
						globalAlert.alertError(result, "Error");
						
					}
					@Override
					public void OnTaskCancel() {
						dialogSnippet.dismissProgressDialog();
					}
				};
				try{
					defaultWebservice.getUserProfile(taskFinish,AppPreference.getString(FunctionAndParameter.MEMBER_ID, ""));
				}catch(Exception error){
					error.printStackTrace();
				}
			}else{
				globalAlert.alertError(new ConnectException(), "Error");
			}
		}else{
			userRequestPermission.requestPermission(UserRequestPermission.STORAGE);
		}
	}
	public void getAccountDetailCallback(Object result) {
		try {
			JSONArray  jsonArray=JSONArrayWebService.objectToJsonArray(result);
			if(GlobalAlert.hasKeyError(jsonArray)){
				Object[] param={true,"Error",JSONArrayWebService.objectToJsonArray(result).getJSONObject(0).getString(JsonKey.DESCRIPTION)};
				globalAlert.showPopUpError(param);
			}else{//success
				final JSONArray campaignJson=jsonArray.getJSONObject(0).getJSONArray(JsonKey.DATA);
				System.out.println(campaignJson);
				final String toBeWriteValue=(campaignJson.length()!=0)?campaignJson.toString():"[]";
				// The fetched profile replaces the loyalty table file before
				// getAccountDetailsCallback, as in updateAccountDetails.
				Util.writeFile(Constant.JSONPATH+Constant.TABLE_LOYAL+".json",toBeWriteValue);
				webView.loadUrl(String.format("javascript:getAccountDetailsCallback()"));
			}
		} catch (JSONException e) {
			globalAlert.alertError(e, "Error");
		}
	}
	@JavascriptInterface
	public void getMerchantList(){
		if(Util.checkIntenetConnection(context)){
			createDialog();
			taskFinish=new TaskFinish(){
				@Override
				public void OnTaskFihishedEvent(Object result) {
					dismissOnMainThread();
					getMechantListCallback(result);
				}
				@Override
				public void OnTasKError(Exception result) {
					dismissOnMainThread();
					globalAlert.alertError(result, "Error");
				}

				@Override
				public void OnTaskCancel() {
					
				}
			};
			try{
				DefaultWebservice defaultWebservice=new DefaultWebservice();
				defaultWebservice.getMerchantList(taskFinish,AppPreference.getString(FunctionAndParameter.MEMBER_ID,""));
			}catch(Exception error){
				error.printStackTrace();
			}
		}else{
			globalAlert.alertError(new ConnectException(), "Error");
		}
		
	}
	public void getMechantListCallback(Object result) {
		try {
			JSONArray  jsonArray=JSONArrayWebService.objectToJsonArray(result);
			if(GlobalAlert.hasKeyError(jsonArray)){
				Object[] param={true,"Error",JSONArrayWebService.objectToJsonArray(result).getJSONObject(0).getString(JsonKey.DESCRIPTION)};
				globalAlert.showPopUpError(param);
			}else{//success
			    // The DATA value is written as its raw string to merchantlist.json, unlike the
			    // table handlers that write a JSONArray.
			    File file=new File(Constant.JSONPATH+"merchantlist.json");
				System.out.println(jsonArray.getJSONObject(0).getString(JsonKey.DATA));
				Util.writeFile(file.getAbsolutePath(),jsonArray.getJSONObject(0).getString(JsonKey.DATA));
				webView.loadUrl("javascript:getMerchantListCallback()");
			}
		} catch (JSONException e) {
			globalAlert.alertError(e, "Error");
		}
		dismissOnMainThread();
		clearValue();
	}
	@JavascriptInterface
	public void changeOldPasswordToNewPassword(final String oldPassword,final String newPassword){
		DefaultWebservice defaultWebservice=new DefaultWebservice();
		// All three handlers are empty, so the page gets no dialog, alert or callback about the
		// password change.
		TaskFinish taskFinish=new TaskFinish(){
			@Override
			public void OnTaskFihishedEvent(Object result) {
			}
			@Override
			public void OnTasKError(Exception result) {
				
			}

			@Override
			public void OnTaskCancel() {
			}
		};
		try{
			defaultWebservice.changeOldPasswordToNewPassword(taskFinish, AppPreference.getString(FunctionAndParameter.MEMBER_ID, ""), oldPassword,newPassword);
		}catch(Exception error){
			error.printStackTrace();
		}
	}
	@JavascriptInterface
	public void getMyVouchers(){
		if(Util.checkIntenetConnection(context)){
			dialogSnippet.setProgressDialog(context);
			dialogSnippet.showProgressDialog();
			DefaultWebservice defaultWebservice=new DefaultWebservice();
			TaskFinish taskFinish=new TaskFinish(){
				@Override
				public void OnTaskFihishedEvent(Object result) {
					dismissOnMainThread();
					getMyVouchersCallback(result);
				}
				@Override
				public void OnTasKError(Exception result) {
					dismissOnMainThread();
					globalAlert.alertError(result, "Error");
				}
				@Override
				public void OnTaskCancel() {
					
				}
			};
			try{
				defaultWebservice.getMyVoucherLists(taskFinish,AppPreference.getString(FunctionAndParameter.MEMBER_ID,""));
			}catch(Exception error){
				error.printStackTrace();
			}
		}else{
			globalAlert.alertError(new ConnectException(), "Error");
			
		}
	}
	private void getMyVouchersCallback(Object result) {
		try {
			JSONArray  jsonArray=JSONArrayWebService.objectToJsonArray(result);
			if(GlobalAlert.hasKeyError(jsonArray)){
				Object[] param={true,"Error",JSONArrayWebService.objectToJsonArray(result).getJSONObject(0).getString(JsonKey.DESCRIPTION)};
				globalAlert.showPopUpError(param);
			}else{//success
				// The voucher data is passed inline as an escaped string argument instead of being
				// written to a file.
				webView.loadUrl(String.format("javascript:getMyVouchersCallback('%s')", scriptString(jsonArray.getJSONObject(0).getString(JsonKey.DATA))));
			}
		} catch (JSONException e) {
			globalAlert.alertError(e, "Error");
		}
	}
	/** The text as the inside of a single-quoted script string in a javascript: URL, whose % the WebView decodes. */
	private static String scriptString(String text){
		// Backslashes are doubled first, so the backslashes added by later replacements are not
		// doubled again. Example: it's 5% becomes it\'s 5\x25, which contains no % for the WebView
		// to decode and parses back to it's 5% in the script.
		return text.replace("\\","\\\\").replace("'","\\'").replace("%","\\x25").replace("\n","\\n").replace("\r","\\r")
				.replace("\u2028","\\u2028").replace("\u2029","\\u2029");
	}
	private void createDialog() {
		dialogSnippet.setProgressDialog(context);
		dialogSnippet.showProgressDialog();
	}
	private void clearValue(){
		// Nulls the shared field so the finished handler and what it captures can be collected.
		taskFinish=null;
		System.gc();
	}
	private void dismissOnMainThread() {
		// Posts the dismissal to the UI thread, since result handlers may run elsewhere and
		// dialogs must be changed on the UI thread.
		activity.runOnUiThread(new  Runnable() {
			@Override
			public void run() {
				dialogSnippet.dismissProgressDialog();
			}
		});
	}
}
