package com.siemens.imc.ssl;

import org.apache.http.conn.ssl.SSLSocketFactory;

import android.annotation.SuppressLint;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * Factory to create an SSL context.
 *
 */
public class SslContextFactory {

	/**
	 * Creates a SSL context that verifies certificates with the platform's default trust managers.
	 * Don't use for production!
	 *
	 * @return An SSL context.
	 */
	@SuppressLint("TrulyRandom")
	public static SSLSocketFactory createTrustAllContext() throws KeyManagementException, NoSuchAlgorithmException {
		TrustManager[] trustAllCerts = null;
		SSLContext sslcontext = SSLContext.getInstance("SSL");
		sslcontext.init(null, trustAllCerts, new SecureRandom());
		
		return new SSLSocketFactory(sslcontext, SSLSocketFactory.ALLOW_ALL_HOSTNAME_VERIFIER);
	}
}
