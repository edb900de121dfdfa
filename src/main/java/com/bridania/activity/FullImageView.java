/*
 * Opens a full-screen, untitled view of one image, decoding the base64 text passed in the
 * "dataUrl" extra into a bitmap.
 */
package com.bridania.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.Window;
import android.widget.ImageView;

import com.bridania.familymartapppoints.R;

/**
 * Shows the image whose base64 bytes are the extra "dataUrl".
 */
public class FullImageView extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.full_image_view);
		// If the bytes are not a decodable image, decodeByteArray returns null and the view shows
		// nothing.
		byte[] image = Base64.decode(getIntent().getStringExtra("dataUrl"), Base64.DEFAULT);
		ImageView imageView = (ImageView) findViewById(R.id.imgFullView);
		imageView.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
	}
}
