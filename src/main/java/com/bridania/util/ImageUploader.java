package com.bridania.util;

import android.content.Context;
import android.os.AsyncTask;

import com.bridania.constant.FunctionAndParameter;
import com.bridania.constant.JsonKey;
import com.bridania.webservicetask.TaskFinish;
import com.bridania.webservicetask.WebseriveTaskUtil;

import org.json.JSONArray;

import java.io.File;
import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Uploads a member's profile image: execute(new Object[][]{{File image, String memberID}}); the
 * TaskFinish gets the server's reply, or the error when the upload failed or was refused.
 */
public class ImageUploader extends AsyncTask<Object[], Void, Object> {

	private Context context;
	private TaskFinish taskFinish;

	public ImageUploader(Context context) {
		this.context = context;
	}

	public void setOnTaskFinish(TaskFinish taskFinish) {
		this.taskFinish = taskFinish;
	}

	@Override
	protected Object doInBackground(Object[]... params) {
		try {
			File image = (File) params[0][0];
			String memberID = (String) params[0][1];
			URL url = new URL(FunctionAndParameter.API_URL + "?" + FunctionAndParameter.FUNCTION + "=" + FunctionAndParameter.UPLOAD_IMAGE
					+ "&" + FunctionAndParameter.MEMBER_ID + "=" + URLEncoder.encode(memberID, "UTF-8"));
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "image/jpeg");
			connection.getOutputStream().write(Util.getBytes(new FileInputStream(image)));
			connection.getOutputStream().close();
			String reply = WebseriveTaskUtil.readReply(connection);
			JSONArray jsonArray = new JSONArray(reply);
			if (GlobalAlert.hasKeyError(jsonArray)) {
				throw new Exception(jsonArray.getJSONObject(0).getString(JsonKey.DESCRIPTION));
			}
			return reply;
		} catch (Exception e) {
			return e;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		if (taskFinish == null) {
			return;
		}
		if (result instanceof Exception) {
			taskFinish.OnTasKError((Exception) result);
		} else {
			taskFinish.OnTaskFihishedEvent(result);
		}
	}

	@Override
	protected void onCancelled() {
		if (taskFinish != null) {
			taskFinish.OnTaskCancel();
		}
	}
}
