/*
 * Handles the response to a JSON POST. Success is forwarded to the required listener with the body
 * ignored. On failure the body is decoded as UTF-8 and combined with the error into the
 * ErrorMessage the listener receives.
 */
package com.siemens.siara.sync;

import org.apache.http.Header;

import com.siemens.imc.http.impl.ByteArraySink;
import com.siemens.siara.logging.Logger;

/**
 * 
 * Callback for async POST.
 * 
 */
class PostJsonCallback extends ByteArraySink {

	final SyncManager service;
	final String url;
	final TransferCallback listener;
	
	PostJsonCallback(final SyncManager service, final String url, final TransferCallback listener) {
	
		this.service = service;
		this.url = url;
		this.listener = listener;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] content) {

		// The base sink gets the response first, then the outcome is logged with the target url.
		super.onSuccess(statusCode, headers, content);
		Logger.debug("siara", "Post json success to url "  + url);
		listener.onSuccess();
	}
	
	@Override
	public void onFailure(Throwable e, byte[] content) {

		super.onFailure(e, content);
		Logger.debug("siara", "Post json failed to url "  + url);
		final String text = service.decodeBytes(content, "UTF-8");
		listener.onFailure(service.buildErrorMessage(e, text));
	}
}
