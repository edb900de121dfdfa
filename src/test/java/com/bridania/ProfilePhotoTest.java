/*
 * Tests the profile photo flow started by selectPhoto. The test taps a button in the bottom
 * dialog, answers the picker or camera request with a 40 x 20 JPEG whose EXIF says it is turned a
 * quarter turn, and waits for the page to get the saved path. It then compares the file with what
 * the server stored for the member. Both success tests log in first, because the upload is looked
 * up by the member id kept in preferences.
 */
package com.bridania;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.bridania.activity.Main;
import com.bridania.constant.FunctionAndParameter;
import com.bridania.familymartapppoints.R;
import com.bridania.util.AppPreference;
import com.bridania.util.GalleryAndCameraHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** selectPhoto(): the bottom dialog, the picked or taken image turned, written and uploaded. */
public class ProfilePhotoTest extends AppTestBase {

	/** A 40 x 20 JPEG at path, with that EXIF orientation. */
	private static void photo(String path, int orientation) throws Exception {
		// ImageIO writes the pixels first. ExifInterface then reopens the same file to add the
		// orientation tag, which exists only in EXIF.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", new File(path));
		ExifInterface exif = new ExifInterface(path);
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
	}

	private IntentForResult tap(Main main, int button) {
		page().selectPhoto();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog must be the latest one shown, since nothing else identifies it.
		dialog.findViewById(button).performClick();
		return shadowOf(main).getNextStartedActivityForResult();
	}

	private void assertUploadedUpright(Main main) throws Exception {
		// The image is saved under the app's private directory at image/default.jpg, a different
		// place from the picked file.
		String path = main.getDir("DemoShopSnapApp", 0) + "/image/default.jpg";
		awaitUrl(main, "javascript:updateProfileImage('" + path + "')");
		byte[] uploaded = server.image(AppPreference.getString(FunctionAndParameter.MEMBER_ID, ""));
		// The server got exactly the bytes written to disk, so the rotation happened before both
		// the save and the upload.
		assertArrayEquals(Files.readAllBytes(new File(path).toPath()), uploaded);
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(uploaded));
		// A 40 x 20 source that comes back 20 wide and 40 high proves the quarter turn was
		// applied. Without it the sizes would stay 40 and 20.
		assertEquals(20, image.getWidth());
		assertEquals(40, image.getHeight());
	}

	@Test
	public void aGalleryPickIsTurnedWrittenAndUploaded() throws Exception {
		Main main = startMain();
		registerAndLogin(main, "pw1");
		IntentForResult picker = tap(main, R.id.btnGallery);
		// The picker uses request code 1001 and the camera 999 below. Each result is matched by
		// these codes.
		assertEquals(1001, picker.requestCode);
		assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
		File picked = new File(app.getCacheDir(), "picked.jpg");
		photo(picked.getPath(), ExifInterface.ORIENTATION_ROTATE_90);
		// The picked file is handed over as a file URI in the result data, as a document picker
		// would.
		shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertUploadedUpright(main);
	}

	@Test
	public void aCameraPhotoIsTurnedWrittenAndUploaded() throws Exception {
		Main main = startMain();
		registerAndLogin(main, "pw1");
		// Installed so that an activity resolves the capture intent.
		installActivityFor(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
		IntentForResult shot = tap(main, R.id.btnCamera);
		assertEquals(999, shot.requestCode);
		// The camera is told to write to the file named in
		// GalleryAndCameraHelper.mCurrentPhotoPath, so the test writes its photo there after the
		// request.
		assertEquals(Uri.fromFile(new File(GalleryAndCameraHelper.mCurrentPhotoPath)), shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		photo(GalleryAndCameraHelper.mCurrentPhotoPath, ExifInterface.ORIENTATION_ROTATE_270);
		// No data intent, because a camera that received EXTRA_OUTPUT leaves its photo in that
		// file.
		shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, null);
		assertUploadedUpright(main);
	}

	@Test
	public void aRefusedUploadShowsTheError() throws Exception {
		Main main = startMain();
		// No member has logged in here, and the upload ends in the error alert instead of the page
		// callback.
		IntentForResult picker = tap(main, R.id.btnGallery);
		File picked = new File(app.getCacheDir(), "picked.jpg");
		photo(picked.getPath(), ExifInterface.ORIENTATION_NORMAL);
		shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		assertEquals("Failed Http Request", awaitAlert("Error Uploading Image"));
	}
}
