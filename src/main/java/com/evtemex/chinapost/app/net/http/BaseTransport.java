/*
 * Contract shared by the HTTP and HTTPS transports: execute posts one request to a URL and returns
 * the parsed response, and close drops any open connection. Both timeouts are in milliseconds, so
 * 30000 means 30 seconds.
 */
package com.evtemex.chinapost.app.net.http;

import java.io.IOException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;

public abstract class BaseTransport {
	protected final String simpleName = getClass().getSimpleName();
	protected int connectTimeout = 30000;
	protected int readTimeout = 30000;

	public abstract ApiResponse execute(ApiRequest request, URL url)
			throws IOException, KeyManagementException,
			NoSuchAlgorithmException, JSONException;

	public abstract void close();
}
