/*
 * Routes links tapped inside the WebView out of the page. Web links are handed to
 * OnStartProtocol.loadHtmlInBrowser, and mail and phone links go to its mail and tel methods.
 * Phone links are first checked against the shared UserRequestPermission instance. Returning true
 * from shouldOverrideUrlLoading keeps the WebView from loading the URL itself.
 */
package com.bridania.familymartapppoints;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridania.constant.ProtocolConstant;

public class AppsWebClient extends WebViewClient {
    Context context;
    private WebView webView;
    OnStartProtocol onStartProtocol;
    UserRequestPermission userRequestPermission;
    /**
     * The context is cast to Activity, so this client must be built with an Activity. getInstance
     * also rebinds the shared permission helper to that activity.
     */
    public AppsWebClient(Context context,WebView webView) {
        this.context = context;
        this.onStartProtocol = new OnStartProtocol(context);
        this.webView = webView;
        this.userRequestPermission = UserRequestPermission.getInstance((Activity)context);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        Log.e("onstart",url);

    }

    @Override
    public void onLoadResource(WebView webView, String url) {
        // Acts only when the resource being loaded is exactly the href of the anchor the user last
        // hit. It then stops the in-page load and opens that URL outside the app instead.
        if (webView.getHitTestResult() != null && webView.getHitTestResult().getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE && url.equals(webView.getHitTestResult().getExtra())) {
            android.util.Log.e("URL", webView.getUrl());
            webView.stopLoading();
            onStartProtocol.loadHtmlInBrowser(url);
        }
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView webview, String url){
        boolean flag = true;

        // Any URL containing either scheme marker stops the view's loading and opens through an
        // ACTION_VIEW intent.
        if (url.contains("http://") || url.contains("https://")) {
            this.webView.stopLoading();
            onStartProtocol.loadHtmlInBrowser(url);
        } else if (url.contains(ProtocolConstant.TEL) || url.contains(ProtocolConstant.MAIL)) {

            // Mail is tested first, so a URL carrying both markers is treated as mail.
            if(url.contains(ProtocolConstant.MAIL)){
                onStartProtocol.mail(url);
            }else if(url.contains(ProtocolConstant.TEL)){
                // Without CALL_PHONE, only the permission request is made and this link is not
                // dialed. The user must tap it again after granting.
                if(userRequestPermission.isPermissionWasGrandted("android.permission.CALL_PHONE")){
                    onStartProtocol.tel(url);

                }else{
                    userRequestPermission.requestPermission(UserRequestPermission.PHONE);
                }
            }
        } else {
            // False lets the WebView load every other URL itself.
            flag = false;
        }
        return flag;
    }
}
