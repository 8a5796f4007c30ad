package com.LordaNo.PhotoEditor;

import android.content.Context;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public final class ServerUtilities {
	/**
	 * Posts regId to the registration server named by R.string.server_url. True only when the
	 * server answers 200; any other answer or error gives false.
	 */
	public static boolean register(Context context, String regId) {
		HttpURLConnection conn = null;
		try {
			byte[] body = ("regId=" + URLEncoder.encode(regId, "UTF-8")).getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(context.getString(R.string.server_url)).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return conn.getResponseCode() == 200;
		} catch (Exception e) {
			Log.e("ServerUtilities", "register failed", e);
			return false;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
