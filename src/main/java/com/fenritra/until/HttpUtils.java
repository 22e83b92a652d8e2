/*
 * Sends name-value pairs in a POST as a URL-encoded UTF-8 form and returns the whole response body
 * as UTF-8 text. httpRequestForServer just forwards to httpPostData.
 */
package com.fenritra.until;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 与服务器通信：以表单POST提交参数，返回应答正文
 */
public class HttpUtils {
	/**
	 * Used for both the connect and the read timeout, in milliseconds: ten seconds each.
	 */
	private static final int TIMEOUT = 10 * 1000;

	public static String httpPostData(String url, List<NameValuePair> nameValuePairs) throws IOException {
		StringBuilder form = new StringBuilder();
		for (NameValuePair pair : nameValuePairs) {
			if (form.length() > 0) {
				form.append('&');
			}
			// A null value is sent as an empty string, giving "key=" with nothing after it.
			String value = pair.getValue() == null ? "" : pair.getValue();
			// Both the name and the value are escaped, so a space becomes + and an & inside a
			// value cannot split a pair.
			form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(value, "UTF-8"));
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// getInputStream throws IOException for error status codes, so callers only receive
			// the bodies of successful responses.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Runs on every path, exceptions included, releasing the connection.
			conn.disconnect();
		}
	}

	public static String httpRequestForServer(String url, List<NameValuePair> nameValuePairs) throws IOException {
		return httpPostData(url, nameValuePairs);
	}
}
