/*
 * Turns a content, document or file uri from an image picker into a filesystem path, querying the
 * media store when the uri does not carry the path.
 */
package com.bridania.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class FileUtils {

	/**
	 * The file behind a picked image: a file uri's own path, a media or storage document's file,
	 * or the data column of a content uri.
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			// A file uri already holds the path.
			return uri.getPath();
		}
		if (DocumentsContract.isDocumentUri(context, uri)) {
			// A document id has the form "type:rest"; split[1] is the part after the colon.
			String[] split = DocumentsContract.getDocumentId(uri).split(":");
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				// An external storage document's path is relative to the storage root, which is
				// prepended here.
				return Environment.getExternalStorageDirectory() + "/" + split[1];
			}
			if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
				// The media document id is the numeric row id, which is appended to the external
				// images uri and looked up there.
				return getDataColumn(context, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, Long.parseLong(split[1])));
			}
		}
		// Every other uri, including documents from other providers, is asked for its data column
		// directly.
		return getDataColumn(context, uri);
	}

	private static String getDataColumn(Context context, Uri uri) {
		// Returns null when the resolver gives no cursor or the cursor has no rows; the cursor is
		// always closed.
		Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
