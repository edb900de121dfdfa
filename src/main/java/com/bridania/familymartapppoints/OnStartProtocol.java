/*
 * Turns intercepted link URLs into Android intents. Phone links place a direct call, mail links
 * open an email chooser, and web links open through ACTION_VIEW. In tel and mail, a URL missing
 * the part after its separator throws an exception. That exception is caught and shown as a toast
 * instead of crashing.
 */
package com.bridania.familymartapppoints;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.webkit.WebView;
import android.widget.Toast;

import com.bridania.activity.Main;
import com.bridania.appinterface.WebProtocol;

public class OnStartProtocol implements WebProtocol {

    private AlertDialog dialog;
    private boolean loadFlag = false;
    private Context context;
    private WebView webView;

    public OnStartProtocol(Context context){
        this.context = context;
    }

    /**
     * function to stop all events happening in webview
     * @param webView
     */
    public void action(WebView webView){
        this.webView = webView;
        if(!loadFlag){
            webView.stopLoading();
            loadFlag = true;
        }
    }

    @Override
    public void tel(String tel) {
        try{
            String telephoneNo = tel.split("//")[1].trim();

            Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+telephoneNo));
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                // On Android M and above without CALL_PHONE, this asks for it with request code 10
                // and places no call. The context must be a Main activity for this cast.
                if (context.checkSelfPermission("android.permission.CALL_PHONE") != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(((Main) context), new String[]{"android.permission.CALL_PHONE"}, 10);
                }else{
                    Toast.makeText(context,telephoneNo,Toast.LENGTH_LONG).show();
                    context.startActivity(callIntent);
                }

            }else{
                // Below M the permission is granted at install, so the call starts directly.
                context.startActivity(callIntent);
            }
        }catch (Throwable t){
            Toast.makeText(context,"No telephone number was set",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void mail(String email) {
        try{
            // The address is the text after the first colon, e.g. "mailto:name" gives "name". With
            // no colon, index 1 throws and the catch shows "No email was set".
            String[] sendTo = email.split(":");
            Toast.makeText(context,sendTo[1].trim(),Toast.LENGTH_LONG).show();
            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { sendTo[1].trim() });
            context.startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
        }catch (Throwable t){
            Toast.makeText(context,"No email was set",Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void loadHtmlInBrowser(String url) {
        // Nothing is caught here, so if no app can handle the URL, startActivity throws to the
        // caller.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(i);
    }

}
