/*
 * Serves the profile photo: it makes the file the camera writes into, and remembers that file's
 * path in shared static state. It then decodes an image and turns it upright by its EXIF tag, and
 * writes a bitmap back out as JPEG.
 */
package com.bridania.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The profile photo: the camera's file, the image turned upright, and its copy.
 */
public class GalleryAndCameraHelper {

	/**
	 * Shared static state, overwritten by each createImageFile, so it holds only the latest camera
	 * file.
	 */
	public static String mCurrentPhotoPath;

	/**
	 * A new file in the pictures folder for the camera to write; its path is kept in
	 * mCurrentPhotoPath.
	 */
	public static File createImageFile() throws IOException {
		// The timestamp, plus the random part that createTempFile adds, keeps two photos taken in
		// the same second apart.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// Makes sure the pictures folder exists; createTempFile would fail without it.
		storageDir.mkdirs();
		File image = File.createTempFile("JPEG_" + timeStamp + "_", ".jpg", storageDir);
		mCurrentPhotoPath = image.getAbsolutePath();
		return image;
	}

	/**
	 * The image at path, turned as its EXIF orientation says.
	 */
	public static Bitmap rotateBitmapOrientation(String path) {
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		int degrees = 0;
		try {
			// Only the three plain rotations are handled; any other tag, including mirrored ones,
			// leaves degrees at 0 and the image as decoded. If the EXIF data cannot be read, the
			// image is also returned unturned.
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
				degrees = 90;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
				degrees = 180;
			} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
				degrees = 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Rotating swaps the sides, e.g. a 4000 by 3000 photo tagged ROTATE_90 comes back 3000 by
		// 4000; true asks for filtered scaling.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static void writeExternalToCache(Bitmap bitmap, File file) {
		try {
			FileOutputStream out = new FileOutputStream(file);
			// JPEG at quality 90 replaces the file's content; a write failure is only printed.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
