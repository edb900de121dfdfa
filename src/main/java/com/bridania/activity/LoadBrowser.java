/*
 * Shows a title-less screen whose WebView is set up by MyWebview, with this activity as both of
 * its context arguments and a new UserRequestPermission.
 */
package com.bridania.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.webkit.WebView;

import com.bridania.familymartapppoints.MyWebview;
import com.bridania.familymartapppoints.R;
import com.bridania.familymartapppoints.UserRequestPermission;

public class LoadBrowser extends FragmentActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_call_browser);
		WebView webView = (WebView) findViewById(R.id.webView);
		// setWebview applies MyWebview's configuration to the WebView from the layout.
		MyWebview myWebview = new MyWebview(this,this,new UserRequestPermission(this));
		myWebview.setWebview(webView);
		getIntent().getStringExtra("tray");
		getIntent().getStringExtra("deliveryDetail");
	}
}
