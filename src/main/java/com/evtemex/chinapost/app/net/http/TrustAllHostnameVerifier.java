/*
 * Host name check that returns true for every host name and session, so HttpsTransport accepts any
 * host.
 */
package com.evtemex.chinapost.app.net.http;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

class TrustAllHostnameVerifier implements HostnameVerifier {
	@Override
	public boolean verify(String hostname, SSLSession session) {
		return true;
	}

}
