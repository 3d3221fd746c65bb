/*
 * Performs one blocking GET or POST with 15-second connect and read timeouts. It returns the
 * status and the decoded body in an HttpCallResult instead of throwing. GET puts the data into the
 * query string, and POST sends it as a form body in the given charset.
 */
package com.eltator.sdk.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

/**
 * http 请求工具
 */
public class HttpUtility {

	public enum HttpMethod {
		GET, POST
	}

	private static final int TIMEOUT = 15000;

	/**
	 * 发送请求，返回状态码和内容；网络异常时状态码不为 200，内容为空
	 */
	public HttpCallResult callHttpRequestAndResponse(String url, String encoding, String data, HttpMethod method) {
		HttpCallResult callResult = new HttpCallResult();
		// Only the spelling "utf8", in any letter case, is rewritten. Any other name is used as
		// given for the header, the body bytes and the response decoding.
		String charset = "utf8".equalsIgnoreCase(encoding) ? "UTF-8" : encoding;
		HttpURLConnection conn = null;
		try {
			if (method == HttpMethod.GET && data != null) {
				// For example, url "/a?x=1" with data "y=2" becomes "/a?x=1&y=2". Without a "?" in
				// the url, the separator is "?" instead.
				url = url + (url.contains("?") ? "&" : "?") + data;
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method.name());
			if (method == HttpMethod.POST) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
				OutputStream os = conn.getOutputStream();
				if (data != null) {
					os.write(data.getBytes(charset));
				}
				os.close();
			}
			callResult.state = conn.getResponseCode();
			// For codes of 400 and above the body is read from the error stream, which can be
			// null. In that case result stays null while state keeps the code.
			InputStream is = callResult.state >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (is != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) != -1) {
					bos.write(buffer, 0, len);
				}
				is.close();
				callResult.result = bos.toString(charset);
			}
		} catch (SocketTimeoutException e) {
			// This catch must come before the IOException catch, since that is its superclass.
			// That order makes timeouts report 408 rather than -1.
			callResult.state = HttpURLConnection.HTTP_CLIENT_TIMEOUT;
		} catch (IOException e) {
			// Any other I/O failure gives -1, including an unsupported charset name. It overwrites
			// a status that was already read.
			callResult.state = -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return callResult;
	}
}
