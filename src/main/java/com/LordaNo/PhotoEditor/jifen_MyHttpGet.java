/*
 * Fetches a URL with a blocking Apache HttpClient GET and returns the response body as bytes.
 */
package com.LordaNo.PhotoEditor;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class jifen_MyHttpGet {
	private String uri;

	public jifen_MyHttpGet(String uri) {
		this.uri = uri;
	}

	/**
	 * Returns the body only for status 200, and null for any other status or any exception, which
	 * is logged. Blocks the calling thread for up to the timeouts below.
	 */
	public byte[] httpGet() {

		byte[] result = null;

		// 创建HttpParams以用来设置HTTP参数
		HttpParams httpParams = new BasicHttpParams();

		// 设置连接超时和 Socket 超时
		HttpConnectionParams.setConnectionTimeout(httpParams, 10 * 1000);
		// Timeouts in milliseconds: 10 seconds to connect and 10 seconds of socket inactivity.
		HttpConnectionParams.setSoTimeout(httpParams, 10 * 1000);

		HttpConnectionParams.setStaleCheckingEnabled(httpParams, true);

		// 创建代表请求的对象,参数是访问的服务器地址
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpGet httpRequest = new HttpGet(uri);

		// 设置HTTP头
		httpRequest.setHeader("Referer", uri);
		// 设置参数给HttpClient对象
		httpclient.setParams(httpParams);

		try {
			// 执行请求，获取服务器发还的相应对象
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			// 检查相应的状态是否正常：检查状态码的值是200表示正常

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// 从相应对象当中取出数据，放到entity当中
				HttpEntity entity = httpResponse.getEntity();
				// Reads the whole body into memory.
				result = EntityUtils.toByteArray(entity);

			}
		} catch (ClientProtocolException e) {
			Log.e("updateWebSite", e.getMessage(), e);
		} catch (IOException e) {
			Log.e("updateWebSite", e.getMessage(), e);
		} catch (Exception e) {
			Log.e("updateWebSite", e.getMessage(), e);
		} finally {
			// Closes the client's connections, including one left by an unread body.
			httpclient.getConnectionManager().shutdown();
		}

		return result;
	}
}
