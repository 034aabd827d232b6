/*
 * Sends ApiRequest objects to one base URL through a transport chosen once in the constructor from
 * the URL scheme. Request and response fields are logged when debug logging is on. send returns
 * null instead of throwing when the transport fails, and close releases whatever connection the
 * transport still holds.
 */
package com.evtemex.chinapost.app.net.http;

import android.webkit.URLUtil;

import com.evtemex.chinapost.app.Logger;

import java.net.URL;

/**
 * API客户端
 */
public class ApiClient {
	private static final String TAG = ApiClient.class.getSimpleName();
	private String baseUrl;
	private BaseTransport transport;

	public ApiClient() {
		this("https://appstore.example:9710/ms/services");
	}

	public ApiClient(String baseUrl) {
		this.baseUrl = baseUrl;
		// With neither an https nor an http scheme, transport stays null; send's call to execute
		// then throws a NullPointerException, which is caught, and send returns null.
		if (URLUtil.isHttpsUrl(baseUrl)) {
			transport = new HttpsTransport();
			Logger.debug(TAG, "https访问.");
		} else if (URLUtil.isHttpUrl(baseUrl)) {
			transport = new HttpTransport();
			Logger.debug(TAG, "http访问.");
		} else {
			Logger.error(TAG, "非法的访问地址[" + baseUrl + "]");
		}
	}

	public ApiResponse send(ApiRequest request) {
		// 输出请求报文内容
		if (Logger.isDebugEnabled() && request != null) {
			Logger.debug(TAG, "FDeviceID: " + request.deviceId);
			Logger.debug(TAG, "FTransCode: " + request.transCode);
			Logger.debug(TAG, "FVersionNo: " + request.versionNo);
			// Only whether a token exists is logged; its value is masked.
			Logger.debug(TAG, "FToken: " + (request.token == null ? "null" : "******"));
			Logger.debug(TAG, "FMsgFormat: " + request.msgFormat);
			Logger.debug(TAG, "FRequest: " + request.request);
		}

		ApiResponse response = null;
		try {
			Logger.debug(TAG, "URL[" + baseUrl.toString() + "]");
			// A new URL is built from the stored string on every call; a malformed URL or any
			// transport exception is printed and leaves response null.
			response = transport.execute(request, new URL(baseUrl));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 输出返回报文内容
		if (Logger.isDebugEnabled() && response != null) {
			Logger.debug(TAG, "FResult: " + response.result);
			Logger.debug(TAG, "FResultDesc: " + response.resultDesc);
			Logger.debug(TAG, "FCompressed: " + response.compressed);
			Logger.debug(TAG, "FMsgFormat: " + response.msgFormat);
			Logger.debug(TAG, "FResponse: " + response.response);
		}
		return response;
	}

	public void close() {
		if (transport != null) {
			transport.close();
		}
	}

}
