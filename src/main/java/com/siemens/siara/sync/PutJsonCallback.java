/*
 * Handles the response to a JSON PUT the same way as the POST handler. Here the listener may be
 * null, and each call to it is guarded. On failure the body is decoded as UTF-8 into the
 * ErrorMessage.
 */
package com.siemens.siara.sync;

import org.apache.http.Header;

import com.siemens.imc.http.impl.ByteArraySink;
import com.siemens.siara.logging.Logger;

class PutJsonCallback extends ByteArraySink {

	final SyncManager service;
	final String url;
	final TransferCallback listener;
	
	PutJsonCallback(final SyncManager service, final String url, final TransferCallback listener) {
	
		this.service = service;
		this.url = url;
		this.listener = listener;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] content) {

		super.onSuccess(statusCode, headers, content);
		Logger.debug("siara", "Put json success to url "  + url);
		if (listener != null) listener.onSuccess();
	}
	
	@Override
	public void onFailure(Throwable e, byte[] content) {

		super.onFailure(e, content);
		Logger.debug("siara", "Put json failed to url "  + url);
		final String text = service.decodeBytes(content, "UTF-8");
		if (listener != null) listener.onFailure(service.buildErrorMessage(e, text));
	}
}
