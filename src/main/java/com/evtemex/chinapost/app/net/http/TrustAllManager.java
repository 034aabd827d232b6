/*
 * X509 trust manager whose client and server checks return without throwing, so every certificate
 * chain is accepted; getAcceptedIssuers returns null rather than an array.
 */
package com.evtemex.chinapost.app.net.http;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * 信任所有证书
 */
class TrustAllManager implements X509TrustManager {
	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		return null;
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType) {
	}
}
