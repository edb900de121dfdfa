/*
 * Shows help screens as a swipeable, full-screen pager built from every file under the "helpimage"
 * assets folder. onCreate first collects the image URLs, then initializeView builds a bottom
 * navigation bar with one dot per image, a faded arrow and a Skip button. The page-change listener
 * keeps that bar in step with the pager: it highlights the current dot and hides Skip and the
 * arrow on the last page. Both Skip and the adapter's finish callback launch Main through
 * startMain.
 */
package com.bridania.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridania.adapter.FullScreenAdapter;
import com.bridania.familymartapppoints.R;
import com.bridania.util.CircleView;
import com.bridania.util.ScreenSize;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

public class Instruction extends Activity implements FullScreenAdapter.ButtonAction, View.OnClickListener{
    private Button btnSkip;
    private Button btnStart;
    /**
     * Asset URLs in the order AssetManager.list returned them; this size also sets the number of
     * dots and the last-page index.
     */
    private ArrayList<String> images;
    /**
     * One dot per entry of images, index-aligned with pager positions, so the listener can
     * recolour the dot at a page's own index.
     */
    private ArrayList<CircleView> circleViews;
    private ImageView imgViewArrow;
    private ScreenSize screenSize;
    private FrameLayout fLNavigation;
    private FrameLayout fLCircleHolder;
    private FrameLayout mainFrame;
    /**
     * Screen dimensions from ScreenSize; every size and margin in the navigation bar is a fraction
     * of these.
     */
    private int width, hieght;

    /**
     * Builds the URL list before initializeView, so the dot loop sees the full image count. If
     * listing the assets throws, the method returns early and the pager never gets an adapter.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_view_pager);
        ViewPager mViewPager;
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mainFrame =  (FrameLayout) findViewById(R.id.MainFrame);
        screenSize = new ScreenSize(this);
        images = new ArrayList<String>();
        circleViews = new ArrayList<CircleView>();
        width = screenSize.getWidth();
        hieght = screenSize.getHeight();
        try {
            String[] allFilesInPackage = getResources().getAssets().list("helpimage");
            int sizeOfAsset = allFilesInPackage.length;
            for (int i = 0; i < sizeOfAsset; i++) {
                System.out.println("file:///android_asset/helpimage/" + allFilesInPackage[i]);
                images.add("file:///android_asset/helpimage/" + allFilesInPackage[i]);
            }
            // The listener is attached before initializeView creates btnSkip, imgViewArrow and the
            // dots. It only runs on a page change, and the views exist by then.
            mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // On the last page, Skip and the arrow are hidden. Leaving that page shows
                    // them again, and the visibility check makes this happen only when they were
                    // hidden.
                    if (images.size()-1 == position) {
                        btnSkip.setVisibility(View.GONE);
                        imgViewArrow.setVisibility(View.GONE);
                    } else {
                        if (imgViewArrow.getVisibility() == View.GONE) {
                            imgViewArrow.setVisibility(View.VISIBLE);
                            btnSkip.setVisibility(View.VISIBLE);
                        }
                    }

                    // Only the selected dot and its immediate neighbours are recoloured, which
                    // matches a one-page swipe. For example, moving from page 2 to page 3 of 5
                    // highlights dot 3 and whitens dots 2 and 4. The first and last positions skip
                    // the neighbour that does not exist.
                    if (position ==0 ){
                        circleViews.get(position).setColor(Color.parseColor("#70a7f9"));
                        circleViews.get(position+1).setColor(Color.WHITE);
                    }else if (position == circleViews.size()-1){
                        circleViews.get(position).setColor(Color.parseColor("#70a7f9"));
                        circleViews.get(position-1).setColor(Color.WHITE);
                    } else {
                        circleViews.get(position).setColor(Color.parseColor("#70a7f9"));
                        circleViews.get(position-1).setColor(Color.WHITE);
                        circleViews.get(position+1).setColor(Color.WHITE);
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            // Called inside the try, so it only runs when the asset listing succeeded and images
            // is already filled.
            initializeView();
        } catch (IOException e) {
            return;
        }
        // setBtnFinish registers this activity as the adapter's ButtonAction, so the adapter can
        // call onStartApp.
        FullScreenAdapter adapter = new FullScreenAdapter(Instruction.this, images);
        adapter.setBtnFinish(this);
        mViewPager.setAdapter(adapter);
    }

    /**
     * Creates the overlay views in code and adds them to mainFrame, so mainFrame must already be
     * found in onCreate. Each call adds a fresh set of dots to circleViews.
     */
    public void initializeView(){
        imgViewArrow = new ImageView(this);
        btnSkip = new Button(this);
        btnStart = new Button(this);
        fLCircleHolder = new FrameLayout(this);
        btnSkip.setBackgroundColor(Color.TRANSPARENT);
        btnSkip.setText("Skip");
        btnSkip.setTextColor(Color.WHITE);
        btnSkip.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        btnSkip.setOnClickListener(this);
        btnStart.setGravity(Gravity.CENTER);
        btnStart.setText("Start Now");
        fLNavigation = new FrameLayout(this);
        // The bar is a tenth of the screen height and pinned to the bottom. With a 1920px height
        // it is 192px tall, with side margins of 106px (1920/18) and a bottom margin of 32px
        // (1920/60).
        FrameLayout.LayoutParams frameLayoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, hieght / 10);
        frameLayoutParams.gravity = (Gravity.BOTTOM);
        System.out.println(width);
        frameLayoutParams.setMargins(hieght / 18, 0, hieght / 18, hieght / 60);

        fLNavigation.setLayoutParams(frameLayoutParams);
        FrameLayout.LayoutParams layoutParams =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(layoutParams);
        // Only dot 0 starts highlighted, matching the pager's initial page.
        for (int i = 0; i < images.size(); i++) {
            CircleView circleView1 = new CircleView(this);
            int color = (i == 0 ) ? Color.parseColor("#70a7f9") : Color.WHITE;
            // Integer division sizes each dot from the width. At 1080px the radius is 9px
            // (1080/115) and each dot's box is 56px square (1080/19).
            circleView1.setRadius(width / 115);
            circleView1.setColor(color);
            circleView1.setLayoutParams(new LinearLayout.LayoutParams(width / 19, width / 19));
            linearLayout.addView(circleView1);
            circleViews.add(circleView1);
        }
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = ( Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // Picasso loads the arrow asynchronously, scaled to width/16 (67px at a 1080px width).
        Picasso.with(this).load(R.drawable.back).resize(width / 16, width / 16).into(imgViewArrow);
        imgViewArrow.setLayoutParams(layoutParams);
        imgViewArrow.setAdjustViewBounds(true);
        // Alpha is on a 0–255 scale, so 70 leaves the arrow about a quarter opaque.
        imgViewArrow.setImageAlpha(70);
        fLNavigation.addView(linearLayout);
        fLNavigation.addView(imgViewArrow);
        // Skip is added last, so it is drawn above the dots and arrow. Its left gravity keeps its
        // text at the left edge of the full-width bar.
        fLNavigation.addView(btnSkip);
        mainFrame.addView(fLNavigation);
    }

    public void onStart(View v){
        finish();
    }

    public void onSkip(View v){
        finish();
    }

    /**
     * Closes the help screens without starting Main.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * ButtonAction callback from FullScreenAdapter. It takes the same path as Skip.
     */
    @Override
    public void onStartApp() {
        startMain();
    }

    /**
     * Only btnSkip registers this activity as its click listener, so any click here means Skip.
     */
    @Override
    public void onClick(View v) {
        startMain();
    }


    /**
     * Starts Main on top of this activity. Nothing here calls finish.
     */
    private void startMain(){
        Intent i = new Intent(Instruction.this, Main.class);
        startActivity(i);
    }

}
