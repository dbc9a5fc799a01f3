/*
 * One test checks PinnedTrustManager on one-certificate chains read from the app's assets:
 * ECDHE_RSA passes for one certificate, while another auth type, or another certificate that no
 * default trust manager accepts, makes it throw CertificateException.
 */
package com.siemens.siara.sync;

import static org.junit.Assert.assertThrows;

import com.siemens.siara.SiaraApplication;
import com.siemens.siara.SiaraTestRunner;

import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(SiaraTestRunner.class)
public class PinnedTrustManagerTest {
	/**
	 * Each asset holds one certificate, parsed by the X.509 certificate factory.
	 */
	private static X509Certificate[] chain(String asset) throws Exception {
		return new X509Certificate[] { (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(SiaraApplication.getInstance().getAssets().open(asset)) };
	}

	@Test
	public void onlyATrustedPinnedKeyOverEcdheRsaPasses() throws Exception {
		PinnedTrustManager manager = new PinnedTrustManager();
		X509Certificate[] server = chain("energyassets-test.siemens-info.com.der");
		// Returning without an exception means the chain is accepted.
		manager.checkServerTrusted(server, "ECDHE_RSA");
		// TLS 1.3 reports another auth type.
		assertThrows(CertificateException.class, () -> manager.checkServerTrusted(server, "GENERIC"));
		// Pinned, but no default trust manager accepts it.
		assertThrows(CertificateException.class,
				() -> manager.checkServerTrusted(chain("energyassets.siemens-info.com.der"), "ECDHE_RSA"));
	}
}
