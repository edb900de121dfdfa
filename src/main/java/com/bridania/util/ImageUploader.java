/*
 * Uploads a member's profile image on a background thread. Because it extends JSONArrayWebService,
 * its result reaches the TaskFinish through the same onPostExecute path. The image goes as the raw
 * POST body and the member id goes in the query. A reply with the error key is turned into an
 * exception.
 */
package com.bridania.util;

import android.content.Context;

import com.bridania.constant.FunctionAndParameter;
import com.bridania.constant.JsonKey;
import com.bridania.webservicetask.JSONArrayWebService;
import com.bridania.webservicetask.WebseriveTaskUtil;

import org.json.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;

/**
 * Uploads a member's profile image: execute(new Object[][]{{File image, String memberID}}); the
 * TaskFinish gets the server's reply, or the error when the upload failed or was refused.
 */
public class ImageUploader extends JSONArrayWebService {

	/**
	 * The caller's context; the upload itself needs none.
	 */
	public ImageUploader(Context context) {
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			Object[] upload = (Object[]) params[0];
			HashMap<String, String> query = new HashMap<String, String>();
			query.put(FunctionAndParameter.FUNCTION, FunctionAndParameter.UPLOAD_IMAGE);
			// The member id goes in the query because the body holds only the image bytes.
			query.put(FunctionAndParameter.MEMBER_ID, (String) upload[1]);
			HttpURLConnection connection = WebseriveTaskUtil.open(FunctionAndParameter.API_URL, query);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "image/jpeg");
			// getBytes reads the whole file into memory and closes the file stream.
			connection.getOutputStream().write(Util.getBytes(new FileInputStream((File) upload[0])));
			connection.getOutputStream().close();
			String reply = WebseriveTaskUtil.readReply(connection);
			JSONArray jsonArray = new JSONArray(reply);
			if (GlobalAlert.hasKeyError(jsonArray)) {
				// A refusal becomes an Exception carrying the server's description, so the
				// TaskFinish receives it through OnTasKError.
				throw new Exception(jsonArray.getJSONObject(0).getString(JsonKey.DESCRIPTION));
			}
			return reply;
		} catch (Exception e) {
			// Any failure is returned rather than thrown, and the parent class hands it to the
			// error callback.
			return e;
		}
	}
}
