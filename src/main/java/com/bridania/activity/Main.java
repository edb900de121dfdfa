/*
 * Hosts the app's main WebView, which starts on a bundled asset page and talks to native code
 * through JSinterface. onCreate sets things up in a fixed order: it sets preferences and the web
 * view first, then builds JSinterface, which the notification message, first-run sync and Facebook
 * login callback all depend on. It also handles broadcasts for push messages and registration,
 * profile-picture results from the gallery or camera that are uploaded with ImageUploader, and
 * runtime permission results. When an upload finishes, the new picture is pushed back into the
 * page through JavaScript.
 */
package com.bridania.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bridania.constant.Constant;
import com.bridania.constant.FunctionAndParameter;
import com.bridania.familymartapppoints.FbLogin;
import com.bridania.familymartapppoints.JSinterface;
import com.bridania.familymartapppoints.MyWebview;
import com.bridania.familymartapppoints.R;
import com.bridania.familymartapppoints.UserRequestPermission;
import com.bridania.pushnotification.RecieveMessage;
import com.bridania.pushnotification.RegistrationIntentService;
import com.bridania.util.AppPreference;
import com.bridania.util.DialogSnippet;
import com.bridania.util.FileUtils;
import com.bridania.util.GalleryAndCameraHelper;
import com.bridania.util.GlobalAlert;
import com.bridania.util.ImageUploader;
import com.bridania.util.Util;
import com.bridania.webservicetask.TaskFinish;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class Main extends FragmentActivity implements RecieveMessage.Callback, TaskFinish {

    /**
     * Wraps the WebView's configuration. The same userRequestPermission instance is shared with it
     * and with the permission result handling below.
     */
    private MyWebview myWebview;
    private GlobalAlert globalAlert;
    private DialogSnippet dialogSnippet;
    public WebView webView;
    private CallbackManager callbackManager;
    public ImageView imageView3;
    private int testValue = 0;
    public UserRequestPermission userRequestPermission;
    private File profilePicPath;
    private BroadcastReceiver registrationBroadcastReceiver;
    IntentFilter mIntentFilter;
    BroadcastReceiver mReceiver;
    private AsyncTask<Void, Void, Void> mRegisterTask;
    private JSinterface jSinterface;
    private FbLogin fbLogin;
    private RecieveMessage recieveMessage;

    public static Main instance;

    /**
     * The order matters: webView is replaced by what setWebview returns before JSinterface and
     * other code use it, and registerCallBack must create registrationBroadcastReceiver before
     * onResume registers it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_main);
        // Permits all operations on threads under this policy without StrictMode penalties.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        userRequestPermission = UserRequestPermission.getInstance(this);
        // Sets the shared JSON folder path, ending in a slash so that file names can be appended
        // directly.
        Constant.JSONPATH = Util.getDataApplicationFolder(this, Constant.PROJECT_NAME, "json").getAbsolutePath() + "/";
        webView = (WebView) findViewById(R.id.webViewMain);
        myWebview = new MyWebview(this, this, userRequestPermission);
        globalAlert = new GlobalAlert(this);
        webView = myWebview.setWebview(webView);
        dialogSnippet = new DialogSnippet();
        dialogSnippet.setProgressDialog(this);
        System.out.println("file:///android_asset/defaultpage/index.html");
        webView.loadUrl("file:///android_asset/defaultpage/index.html");
        // Sets up AppPreference with this activity before onFirstLoad and onActivityResult read
        // values from it.
        AppPreference.SetPref(this);
        webView.setFocusable(true);
        jSinterface = JSinterface.getInstance(this, webView);
        // Needs jSinterface, so it has to come after the line above.
        showMessageFromNotification();
        onFirstLoad();
        fbLogin = FbLogin.getInstance();
        fbLogin.setCallback(jSinterface);
        callbackManager = fbLogin.getCallbackManager();
        // Starts the push registration service and creates the receivers that onResume registers
        // and onDestroy unregisters.
        registerCallBack();
        // Shows any "OPEN_NEW_ACTIVITY" broadcast's title and body as a dialog. It is registered
        // only between onResume and onPause, so broadcasts sent while the activity is paused are
        // not shown.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String title = intent.getStringExtra("title");
                String body = intent.getStringExtra("body");
                showNotification(title, body);
            }
        };
        mIntentFilter = new IntentFilter("OPEN_NEW_ACTIVITY");
    }

    /**
     * The OK listener is empty because AlertDialog buttons already dismiss the dialog.
     */
    private void showNotification(String title, String body) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(body)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }

    /**
     * Runs only when the launch intent's action matches Constant.NOTIFICATION. String.matches
     * treats that constant as a regular expression and must match the whole action. The extras'
     * message and title are then shown through jSinterface.
     */
    private void showMessageFromNotification() {
        if (getIntent().getAction() != null) {
            if (getIntent().getAction().matches(Constant.NOTIFICATION)) {
                Bundle extra = getIntent().getExtras();
                jSinterface.msgBox(extra.getString("message"), extra.getString("title"));
            }
        }
    }

    public synchronized static Main getInstance() {
        if (instance == null) {
            instance = new Main();
        }
        return instance;
    }

    /**
     * Registers the receivers each time the activity resumes; onPause removes the same two.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Logs 'app activate' App Event.
        AppEventsLogger.activateApp(this);
        LocalBroadcastManager.getInstance(this).
                registerReceiver(registrationBroadcastReceiver, new IntentFilter("registrationComplete"));
        registerReceiver(mReceiver, mIntentFilter);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppEventsLogger.deactivateApp(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationBroadcastReceiver);
        if(mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
    }

    /**
     * recieveMessage was registered once, in onCreate, so it is removed once, here.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(recieveMessage);
        super.onDestroy();
    }

    /**
     * The flag defaults to true, so the very first launch runs update. The flag is then stored as
     * false, so later launches skip the sync.
     */
    private void onFirstLoad() {
        boolean isFirstTime = AppPreference.getBoolean(Constant.PREF_FIRSTUSE, true);
        if (isFirstTime) {
            update();
            AppPreference.setBoolean(Constant.PREF_FIRSTUSE, false);
        }
    }

    /**
     * Syncs every entry of Constant.ITEMTOSYNC on a worker thread while a progress dialog is
     * shown.
     */
    public void update() {
        final int size = Constant.ITEMTOSYNC.size();
        final ArrayList<String> errorSyncing = new ArrayList<>();
        dialogSnippet.showProgressDialog();
        // Built on the calling thread, which is the UI thread from onCreate. This lets
        // handleMessage dismiss the dialog and show alerts safely. For example, if 2 of 5 items
        // fail, the alert reads "There are 2 Item(s) That Were Unable to Sync", and pressing Ok
        // loads the merchant list. With no failures, only the dialog is dismissed.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dialogSnippet.dismissProgressDialog();
                int errorSyncingSize = errorSyncing.size();
                if (errorSyncingSize > 0) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Main.this);
                    alertDialog.create();
                    alertDialog.setTitle("Syncing").setMessage(String.format("There are %s Item(s) That Were Unable to Sync ", String.valueOf(errorSyncingSize)))
                            .setNeutralButton("Ok", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    jSinterface.getMerchantList();
                                }
                            }).show();
                }
            }
        };
        // errorSyncing is written only by this thread. The handler reads it only after the message
        // is sent at the end.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < size; i++) {
                    if (!jSinterface.syncNoAlert(Constant.ITEMTOSYNC.get(i))) {
                        errorSyncing.add(Constant.ITEMTOSYNC.get(i));
                    }
                }
                // Sent once, after all items have been tried, whatever the outcome.
                handler.sendEmptyMessage(0);
            }
        });
        thread.start();
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled.
    }

    /**
     * Every result goes to the Facebook callback manager first, then only RESULT_OK results are
     * used for the profile picture.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // An empty member ID is sent when none has been stored.
        String memberID = AppPreference.getString(FunctionAndParameter.MEMBER_ID, "");
        if (resultCode == RESULT_OK) {
            // Every upload writes to the same default.jpg, so each new picture replaces the last.
            // OnTaskFihishedEvent later reads this same field.
            profilePicPath = new File(Util.getDataApplicationFolder(this, Constant.PROJECT_NAME, "image").getAbsolutePath()
                    + "/default.jpg");
            if (requestCode == Constant.GALLERY_INTENT_CALLED) {
                Uri originalUri;
                originalUri = data.getData();
                try {
                    InputStream iStream = getContentResolver().openInputStream(originalUri);
                    Util.getBytes(iStream);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == Constant.GALLERY_KITKAT_INTENT_CALLED) {
                Uri originalUri = data.getData();
                // Keeps only the read and write grant bits from the returned intent. If only read
                // was granted, only read is persisted, so the URI stays readable after a restart.
                final int takeFlags = data.getFlags()
                        & (Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                getContentResolver().takePersistableUriPermission(originalUri, takeFlags);
                try {
                    // Turns the content URI into a file path. The bitmap is then rotated to its
                    // stored orientation, written to profilePicPath, and uploaded with memberID.
                    GalleryAndCameraHelper.mCurrentPhotoPath = FileUtils.getPath(this, originalUri);
                    Bitmap bitmap = GalleryAndCameraHelper.rotateBitmapOrientation(GalleryAndCameraHelper.mCurrentPhotoPath);
                    GalleryAndCameraHelper.writeExternalToCache(bitmap, profilePicPath);
                    ImageUploader imageUploader = new ImageUploader(this);
                    imageUploader.execute(new Object[][]{{profilePicPath, memberID}});
                    imageUploader.setOnTaskFinish(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    globalAlert.alertError(e, "Error Uploading Image");
                }
            } else if (requestCode == Constant.CAMERA_REQUEST) {
                // Relies on GalleryAndCameraHelper.mCurrentPhotoPath already holding the captured
                // photo's path.
                Bitmap bitmap = GalleryAndCameraHelper.rotateBitmapOrientation(GalleryAndCameraHelper.mCurrentPhotoPath);
                GalleryAndCameraHelper.writeExternalToCache(bitmap, profilePicPath);
                ImageUploader imageUploader = new ImageUploader(this);
                imageUploader.execute(new Object[][]{{profilePicPath, memberID}});
                imageUploader.setOnTaskFinish(this);
            }

        }
    }

    /**
     * Registers recieveMessage for DISPLAY_MESSAGE_ACTION, with this activity as its callback.
     */
    private void registerCallBack() {
        recieveMessage = new RecieveMessage();
        recieveMessage.setCallback(this);
        this.registerReceiver(recieveMessage, new IntentFilter(Constant.DISPLAY_MESSAGE_ACTION));
        // Only prints the "sentTokenToServer" preference, which defaults to false, each time a
        // registration broadcast arrives.
        registrationBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                SharedPreferences sharedPreferences =
                        PreferenceManager.getDefaultSharedPreferences(context);
                boolean sentToken = sharedPreferences
                        .getBoolean("sentTokenToServer", false);
                if (sentToken) {
                    System.out.println(sentToken);
                } else {
                    System.out.println(sentToken);
                }
            }
        };
        // Start the registration IntentService.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }

    @Override
    public void onRecieveMessage(Bundle data) {

    }

    /**
     * Called by ImageUploader after a successful upload. It passes the local file path to the
     * page's updateProfileImage function.
     */
    @Override
    public void OnTaskFihishedEvent(Object result) {
        webView.loadUrl(String.format("javascript:updateProfileImage('%s')", profilePicPath.getAbsolutePath()));
    }

    @Override
    public void OnTasKError(Exception result) {
        globalAlert.alertError(result, "Error Uploading Image");
    }

    @Override
    public void OnTaskCancel() {

    }

    /**
     * Maps each known request code to its permission and display name. grantResults is not read;
     * the permission state is checked again in userPermissionResult. Unknown codes are ignored.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case UserRequestPermission.CALL_PHONE_REQUEST_CODE:
                userPermissionResult(Manifest.permission.CALL_PHONE, UserRequestPermission.PHONE, UserRequestPermission.CALL_PHONE_REQUEST_CODE);
                break;
            case UserRequestPermission.WRITE_EXTERNAL_STORAGE_REQUEST_CODE:
                userPermissionResult(Manifest.permission.WRITE_EXTERNAL_STORAGE, UserRequestPermission.STORAGE, UserRequestPermission.WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                break;
            case UserRequestPermission.LOCATION_REQUEST_CODE:
                userPermissionResult(Manifest.permission.ACCESS_FINE_LOCATION, UserRequestPermission.LOCATION, UserRequestPermission.LOCATION_REQUEST_CODE);
                break;
        }
    }

    /**
     * If the permission is granted, a toast is shown. If it is denied and no rationale should be
     * shown, which Android reports after "don't ask again", a settings alert is shown. Otherwise
     * the permission is requested again with the same code, which leads back to
     * onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void userPermissionResult(String permission, String permissionName, int permissionCode) {
        if (userRequestPermission.isPermissionWasGrandted(permission)) {
            Toast.makeText(this, "Pemission Grandted", Toast.LENGTH_SHORT).show();
        } else if (!shouldShowRequestPermissionRationale(permission)) {
            userRequestPermission.showAlertSetting(permissionName);
        } else {
            String[] permision = {permission};
            ActivityCompat.requestPermissions(this, permision
                    , permissionCode);
        }
    }
}
