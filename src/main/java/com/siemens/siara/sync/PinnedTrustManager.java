/*
 * Server trust check that pins public keys. The constructor reads two bundled DER certificates
 * from the app assets and caches each public key as a hex string. checkServerTrusted first
 * requires the ECDHE_RSA auth type. It then runs the chain through every platform default trust
 * manager and finally demands that the leaf certificate's key equals one of the two cached keys.
 */
package com.siemens.siara.sync;

import android.content.res.AssetManager;

import com.siemens.siara.SiaraApplication;
import com.siemens.siara.logging.Logger;

import java.math.BigInteger;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Server specific public key pinning
 */
public final class PinnedTrustManager implements X509TrustManager {

	private String productionKeyHex;
	private String testKeyHex;

	public PinnedTrustManager() {
			
		super();
		loadKeys();
	}

	/**
	 * Any failure while opening or parsing the assets is only logged, leaving the key fields null.
	 */
	private void loadKeys() {
		try {
			AssetManager manager = SiaraApplication.getInstance().getAssets();

			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			X509Certificate productionCert = (X509Certificate) cf
			.generateCertificate(manager.open("energyassets.siemens-info.com.der"));
			productionKeyHex = toKeyHex(productionCert);

			X509Certificate testCert = (X509Certificate) cf
				.generateCertificate(manager.open("energyassets-test.siemens-info.com.der"));
			testKeyHex = toKeyHex(testCert);
		}
		catch (Exception e) {
			Logger.error("siara", "Cannot load server certificates.", e);
		}
	}

	/**
	 * Expects an RSA key, or the cast fails. The encoded key bytes are read as a positive
	 * BigInteger and printed in base 16, so leading zero bytes vanish, but both sides of the
	 * comparison go through this same conversion.
	 */
	private String toKeyHex(X509Certificate certificate) {
		
		final RSAPublicKey publicKey = (RSAPublicKey)certificate.getPublicKey();
        final BigInteger keyHex = new BigInteger(1, publicKey.getEncoded());
		return keyHex.toString(16);
	}
	
	@Override
	public void checkClientTrusted(X509Certificate[] chain, String authType) {
	}

	@Override
	public void checkServerTrusted(X509Certificate[] chain, String authType)
			throws CertificateException {
		// only ECDHE_RSA is accepted as auth type
		
		if (chain == null) throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
		// An empty chain is rejected before chain[0] is read below.
		if (!(chain.length > 0)) throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
		// A null or different auth type is rejected, with the match ignoring letter case.
		if (!(null != authType && authType.equalsIgnoreCase("ECDHE_RSA"))) throw new CertificateException("checkServerTrusted: AuthType is not ECDHE_RSA");

		// for the normal certificate validation let the standard TrustManagerFactory do its work
		try {
			
			TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
			// Initialising with a null KeyStore makes the factory use the platform's default
			// trusted certificates.
			tmf.init((KeyStore) null);
			// Every default manager must accept the chain, and any exception it throws is rethrown
			// below wrapped in CertificateException.
			for (TrustManager trustManager : tmf.getTrustManagers()) {
				((X509TrustManager) trustManager).checkServerTrusted(chain, authType);
			}
		}
		catch (Exception e) {
			
			throw new CertificateException(e);
		}

		// check the public key against our local
        String serverKeyHex = toKeyHex(chain[0]);
		// Only the leaf certificate chain[0] is compared, ignoring hex letter case, and it passes
		// if it matches either the production key or the test key.
		if (!productionKeyHex.equalsIgnoreCase(serverKeyHex) && !testKeyHex.equalsIgnoreCase(serverKeyHex)) {
			throw new CertificateException("checkServerTrusted: Expected public key of server not found.");
		}
	}

	@Override
	public X509Certificate[] getAcceptedIssuers() {
		
		return null;
		
	}
}
