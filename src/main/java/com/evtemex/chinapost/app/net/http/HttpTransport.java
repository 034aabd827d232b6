/*
 * Posts one serialized ApiRequest over plain HTTP and parses the reply with ApiResponse.parse. The
 * connection lives in a field only while execute runs, so close can disconnect it from elsewhere.
 * The finally block closes both streams and clears the field whether or not the exchange
 * succeeded.
 */
package com.evtemex.chinapost.app.net.http;

import com.evtemex.chinapost.app.Logger;
import com.evtemex.lib.util.io.Charsets;
import com.evtemex.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;

public class HttpTransport extends BaseTransport {
	private HttpURLConnection connection;

	@Override
	public ApiResponse execute(ApiRequest request, URL url) throws IOException,
			JSONException {
		// Serialization comes before any connection is opened, so a JSONException here leaves
		// nothing to clean up.
		String requestData = ApiRequest.toJson(request);
		InputStream in = null;
		OutputStream out = null;
		String response = null;
		try {
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.connect();
			out = connection.getOutputStream();

			out.write(requestData.getBytes(Charsets.DEFAULT.name()));
			out.flush();

			// Reading the status sends the body and waits for the server's reply; the code is only
			// logged, and for a status of 400 or above the following getInputStream throws an
			// IOException.
			int responseCode = connection.getResponseCode();
			String responseMessage = connection.getResponseMessage();
			Logger.debug(simpleName, "ResponseCode[" + responseCode
					+ "], ResponseMessage[" + responseMessage + "]");

			in = connection.getInputStream();
			response = IOUtils.readToString(in, Charsets.DEFAULT.name());
		} finally {
			IOUtils.closeQuietly(out);
			IOUtils.closeQuietly(in);
			if (null != connection) {
				connection.disconnect();
				connection = null;
			}
		}
		// Parsing runs after the connection is released; any exception from the try block has
		// already propagated to ApiClient.send.
		return ApiResponse.parse(response);
	}

	@Override
	public void close() {
		if (null != connection) {
			connection.disconnect();
			connection = null;
		}
	}

}
