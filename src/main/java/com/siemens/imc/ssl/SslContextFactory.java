package com.siemens.imc.ssl;

import a.a.a.e.d.e;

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
	public static e createTrustAllContext() throws KeyManagementException, NoSuchAlgorithmException {
		TrustManager[] trustAllCerts = null;
		SSLContext sslcontext = SSLContext.getInstance("SSL");
		sslcontext.init(null, trustAllCerts, new SecureRandom());
		
		return new e(sslcontext, e.a_5);
	}
}
