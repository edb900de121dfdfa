/*
 * Prepares a supplied WebView for the app. It attaches a plain WebChromeClient and an
 * AppsWebClient for link routing, and turns on JavaScript, DOM storage, databases and app cache.
 * It then exposes two JavaScript bridges: a small JsObject and the shared JSinterface instance.
 * The UserRequestPermission given to the constructor is forwarded to that JSinterface. setWebview
 * should run before the first page loads, because injected interfaces appear to pages only on the
 * next load.
 */
package com.bridania.familymartapppoints;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bridania.constant.Constant;

@SuppressLint("NewApi") public class MyWebview{
    private Context mContext;
    private WebView mWebView;
    private Activity mActivity;
    private UserRequestPermission userRequestPermission;
    /**
     * mContext is later passed to AppsWebClient, which casts it to Activity, so in practice it
     * must be an Activity.
     */
    public MyWebview(Activity activity, Context mContext, UserRequestPermission userRequestPermission){
        this.mContext = mContext;
        this.mActivity = activity;
        this.userRequestPermission = userRequestPermission;
    }

    public WebView setWebview(WebView webview) {
        mWebView = webview;
        final WebSettings webSettings;
        mWebView.setWebChromeClient(new WebChromeClient());
        mWebView.setWebViewClient(new AppsWebClient(mContext,webview));
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        webSettings = mWebView.getSettings();
        mWebView.getSettings().setDatabaseEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        // Applies on API 16 and above. Pages loaded from file URLs may then not read other files
        // or other origins.
        if (Build.VERSION.SDK_INT > 15) {
            webSettings.setAllowFileAccessFromFileURLs(false);
            webSettings.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote WebView debugging follows the app's debuggable flag, so it is on only in
            // debuggable builds.
            WebView.setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        webSettings.setAllowContentAccess(true);
        // The database directory is built from Constant.PACKAGE_NAME under the app's data folder.
        mWebView.getSettings().setDatabasePath("/data/data/" + Constant.PACKAGE_NAME + "/databases");
        webSettings.setAppCacheEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // JSinterface is obtained through getInstance, and the permission helper is set on it
        // every time setWebview runs.
        JSinterface jSinterface = JSinterface.getInstance(mContext,webview);
        jSinterface.setUserRequestPermission(this.userRequestPermission);
        // Pages reach these objects as injectedObject and nativeInterface. Only methods marked
        // @JavascriptInterface are callable from script.
        mWebView.addJavascriptInterface(new JsObject(),"injectedObject");
        mWebView.addJavascriptInterface(jSinterface,"nativeInterface");


        return mWebView;
    }

    /**
     * Bridge object for pages. Its toString is annotated too, so script sees the name
     * "injectedObject".
     */
    public class JsObject {
        @Override
        @JavascriptInterface
        public String toString() { return "injectedObject"; }

        @JavascriptInterface
        public String getAppName() {
            return Constant.APP_NAME;
        }

    }
}
