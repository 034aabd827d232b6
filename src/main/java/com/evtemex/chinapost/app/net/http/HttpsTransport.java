/*
 * Same POST exchange as HttpTransport, but over HTTPS. For each call it builds a new TLS
 * SSLContext from TrustAllManager and installs it, together with TrustAllHostnameVerifier, on the
 * connection before connecting. The request is written as JSON in the default charset. The reply
 * is read in full, then parsed by ApiResponse.parse after the streams are closed and the
 * connection released.
 */
package com.evtemex.chinapost.app.net.http;

import com.evtemex.chinapost.app.Logger;
import com.evtemex.lib.util.io.Charsets;
import com.evtemex.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.json.JSONException;

public class HttpsTransport extends BaseTransport {
	private HttpsURLConnection connection;

	@Override
	public ApiResponse execute(ApiRequest request, URL url)
			throws IOException, KeyManagementException,
			NoSuchAlgorithmException, JSONException {
		String requestData = ApiRequest.toJson(request);
		InputStream in = null;
		OutputStream out = null;
		String response = null;
		try {
			// The TLS context trusts every server certificate, and every host name is accepted.
			SSLContext context = SSLContext.getInstance("TLS");
			// Null key managers mean no client certificate is offered; a fresh SecureRandom seeds
			// the context.
			context.init(null, new TrustManager[] { new TrustAllManager() }, new SecureRandom());
			connection = (HttpsURLConnection) url.openConnection();
			// The socket factory and verifier must be set before connect(), since both are used
			// during the TLS handshake.
			connection.setSSLSocketFactory(context.getSocketFactory());
			connection.setHostnameVerifier(new TrustAllHostnameVerifier());

			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.connect();
			out = connection.getOutputStream();

			out.write(requestData.getBytes(Charsets.DEFAULT.name()));
			out.flush();

			// As in HttpTransport, the status is only logged; an error status makes getInputStream
			// throw an IOException.
			int responseCode = connection.getResponseCode();
			String responseMessage = connection.getResponseMessage();
			Logger.debug(simpleName, "ResponseCode[" + responseCode
					+ "], ResponseMessage[" + responseMessage + "]");

			in = connection.getInputStream();
			response = IOUtils.readToString(in, Charsets.DEFAULT.name());
		} finally {
			IOUtils.closeQuietly(out);
			IOUtils.closeQuietly(in);
			// Clearing the field after disconnect means a later close() finds null and does
			// nothing.
			if (null != connection) {
				connection.disconnect();
				connection = null;
			}
		}

		return ApiResponse.parse(response);
	}

	/**
	 * Has an effect only while execute is still running; once execute returns, the field is
	 * already null.
	 */
	@Override
	public void close() {
		if (null != connection) {
			connection.disconnect();
			connection = null;
		}
	}
}
