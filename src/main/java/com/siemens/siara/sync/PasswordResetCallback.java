/*
 * Handles the response to a password reset request and forwards the result to the required
 * listener. The response body is ignored on success. On failure the body is decoded as UTF-8 and
 * built into the ErrorMessage.
 */
package com.siemens.siara.sync;

import org.apache.http.Header;

import com.siemens.imc.http.impl.ByteArraySink;
import com.siemens.siara.logging.Logger;

class PasswordResetCallback extends ByteArraySink {

	final SyncManager service;
	final TransferCallback listener;
	
	PasswordResetCallback(final SyncManager service, final TransferCallback listener) {
	
		this.service = service;
		this.listener = listener;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] content) {

		Logger.debug("siara", "Requesting password reset succeed.");
		listener.onSuccess();
	}

	@Override
	public void onFailure(Throwable error, byte[] content) {

		Logger.error("siara", "Requesting password reset failed. " , error);
		final String text = service.decodeBytes(content, "UTF-8");
		listener.onFailure(service.buildErrorMessage(error, text));
	}
}
