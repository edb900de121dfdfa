/*
 * A ViewPager adapter that shows one full-screen image per string in the list, loaded with Picasso
 * and resized to the screen size. Each page gets a full-width button pinned to its bottom, which
 * calls the ButtonAction registered through setBtnFinish. instantiateItem rebuilds the button and
 * its holder through initializedView for each page, so those fields always point at the most
 * recently built page. On the last page and from Lollipop on, the button reads "Done" and uses the
 * darker colour.
 */
package com.bridania.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import com.bridania.familymartapppoints.R;
import com.bridania.util.ScreenSize;
import com.bridania.util.Util;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class FullScreenAdapter extends PagerAdapter implements OnClickListener{

	private Activity mActivity;
	/**
	 * Image sources handed to Picasso; its size is the page count.
	 */
	private ArrayList<String> mDrawable;

	private LayoutInflater inflater;
	private ImageView imgDisplay;
	private  Button btnFinish;
	
	private int height;
	private int width;
	private ButtonAction buttonAction;
	
	private FrameLayout frameHolder;
	private FrameLayout fLNavigation;
	
	public FullScreenAdapter(Activity activity, ArrayList<String> drawable) {
		ScreenSize screenSize = new ScreenSize(activity);
		mActivity = activity;
		mDrawable = drawable;
		height = screenSize.getHeight();
		width = screenSize.getWidth();
	}
	
	/**
	 * Must be called before the button is tapped, because the click handler calls buttonAction
	 * directly.
	 */
	public void setBtnFinish(ButtonAction buttonAction){
		this.buttonAction = buttonAction;
	}
	
	private void initializedView(){
		btnFinish = new Button(mActivity);
		fLNavigation = new FrameLayout(mActivity);
		// The button height is one fifteenth of the screen height, and its text size is a quarter
		// of that, converted to sp. For example, a 1920 px screen gives a 128 px button with 32 px
		// text.
		LayoutParams paramsFinish = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, height/15);
		btnFinish.setTextSize(Util.pixelsToSp(mActivity, (height/15)/4));
		btnFinish.setText("Start App");
		btnFinish.setTextColor(Color.WHITE);
		btnFinish.setLayoutParams(paramsFinish);
		
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
	    btnFinish.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorPrimary));
		}else{
		btnFinish.setBackgroundColor(mActivity.getResources().getColor(R.color.colorPrimary));
		}
		LayoutParams paramsnavigation = new LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// Gravity BOTTOM pins the button strip to the bottom of the page's frame.
		paramsnavigation.gravity = Gravity.BOTTOM;
		System.out.println(Util.pixelsToSp(mActivity, (height/15)/4));
		paramsnavigation.setMargins(0, 0, 0, 0);
		fLNavigation.setLayoutParams(paramsnavigation);
		
		fLNavigation.addView(btnFinish);
		
		btnFinish.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				buttonAction.onStartApp();
			}
		});
	}
	
	
	@Override
	public int getCount() {
		return mDrawable.size();
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are compared with the object returned by instantiateItem, whose cast assumes the
		// inflated root is a FrameLayout; destroyItem relies on the same cast.
		return view == ((FrameLayout) object);
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewLayout = inflater.inflate(R.layout.image_view, container,
				false);
		imgDisplay = (ImageView) viewLayout.findViewById(R.id.imgDisplay);
		frameHolder = (FrameLayout) viewLayout.findViewById(R.id.frameHolder);
		
		
		LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, 100);
		param.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		
		// Resizing to the screen's width and height makes each image fill the page.
		Picasso.with(mActivity).load(mDrawable.get(position)).resize(width, height).into(imgDisplay);
		((ViewPager) container).addView(viewLayout);
		
		// Builds a new button for this page; it must come before the last-page check, which
		// changes that button.
		initializedView();
		
		// Only the final page changes the button; before Lollipop it keeps the primary colour and
		// the "Start App" text.
		if(position==mDrawable.size()-1){
			if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
				btnFinish.setBackgroundColor(ContextCompat.getColor(mActivity, R.color.colorPrimaryDark));
				btnFinish.setText("Done");
			}else{
				btnFinish.setBackgroundColor(mActivity.getResources().getColor(R.color.colorPrimary));
				}
		}
		
		frameHolder.addView(fLNavigation);
		return viewLayout;
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((FrameLayout) object);
	}
	
	@Override
	public void onClick(View v) {
		// Finishes the hosting activity when the adapter itself is used as a click listener.
		mActivity.finish();
	}
	
	/**
	 * Callback for the page button, set through setBtnFinish.
	 */
	public interface ButtonAction{
		void onStartApp();
	}

}
