/*
 * Subclasses supply the URL, the multipart parts and the result handler. doInBackground sends the
 * parts and parses the reply, and onPostExecute passes on only a non-null result. A null parts
 * array, an I/O error, an HTTP error status (which makes getInputStream throw) or a body that is
 * not JSON all end as null, so processResultObject is never called for them.
 */
package com.belleria.faceu.sdk.common.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.android.internal.http.multipart.Part;
import com.belleria.faceu.sdk.common.ZQLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts getParam() as multipart/form-data to getUrl() in the background and hands the server's
 * JSON answer to processResultObject on the main thread. The system property faceid.host, when
 * set (for example http://127.0.0.1:8095), takes the place of the URL's scheme, host and port.
 */
public abstract class ApiServiceAsyncTask extends AsyncTask<Void, Void, JSONObject> {
	private static final String TAG = "ApiServiceAsyncTask";

	Context mContext;

	int mApiEnv;

	String mAppKey;

	String mSecretKey;

	String mToken;

	boolean isRealAuth;

	abstract String getUrl();

	abstract Part[] getParam();

	abstract void processResultObject(JSONObject jsonObject);

	/**
	 * Each call gives a new random UUID.
	 */
	String getSignatureNonce() {
		return UUID.randomUUID().toString();
	}

	/** JPEG bytes of the bitmap; none for a missing image, which the server then refuses. */
	byte[] getBytesByBitmap(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (bitmap != null) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return out.toByteArray();
	}

	@Override
	protected JSONObject doInBackground(Void... voids) {
		String url = getUrl();
		String host = System.getProperty("faceid.host");
		if (!TextUtils.isEmpty(host)) {
			// Swaps everything from the scheme up to the first slash after "://", so the path and
			// query stay; a URL without a scheme is left as it is.
			url = url.replaceFirst("^[^:/]+://[^/]+", host);
		}
		Part[] parts = getParam();
		if (parts == null) {
			return null;
		}
		try {
			// Dropping the UUID's dashes leaves 32 hex digits; the same string must appear in the
			// header and between the parts.
			String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = connection.getOutputStream();
			Part.sendParts(out, parts, boundary.getBytes("US-ASCII"));
			// Closing the stream finishes the upload before getInputStream asks for the response.
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			in.close();
			// The body is decoded as UTF-8 whatever charset the server names.
			return new JSONObject(body.toString("UTF-8"));
		} catch (IOException e) {
			ZQLog.e(TAG, e.getMessage(), e);
		} catch (JSONException e) {
			ZQLog.e(TAG, e.getMessage(), e);
		}
		return null;
	}

	@Override
	protected void onPostExecute(JSONObject jsonObject) {
		if (jsonObject != null) {
			processResultObject(jsonObject);
		}
	}
}
