/*
 * Builds an Apache HttpClient SSLSocketFactory over a fresh TLS context whose only trust manager
 * is PinnedTrustManager, and which checks host names with the browser-compatible verifier.
 */
package com.siemens.siara.sync;

import org.apache.http.conn.ssl.SSLSocketFactory;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Gives the HTTPS socket factory whose TLS context checks the server with PinnedTrustManager.
 */
class SocketFactoryProvider {

	static SSLSocketFactory getSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
		SSLContext context = SSLContext.getInstance("TLS");
		// Passing null key managers means no client certificate is offered.
		context.init(null, new TrustManager[] { new PinnedTrustManager() }, new SecureRandom());
		return new SSLSocketFactory(context, SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
	}
}
