package com.siemens.imc.ssl;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trust manager which does not reject any certificate chain.
 * Don't use for production!
 */
final class TrustAllManager implements X509TrustManager
{
	@Override
	public void checkClientTrusted(X509Certificate[] cert, String authType) {}

	@Override
	public void checkServerTrusted(X509Certificate[] cert, String authType) {}

	@Override
	public X509Certificate[] getAcceptedIssuers()
	{
		return null;
	}
}
