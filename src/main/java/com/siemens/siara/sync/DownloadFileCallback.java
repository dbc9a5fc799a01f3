/*
 * Handles a file download whose body the StreamSink base writes into the given OutputStream. Both
 * callbacks log the url and forward the result to the required listener. On failure there is no
 * body text to decode, so null is passed.
 */
package com.siemens.siara.sync;

import org.apache.http.Header;

import com.siemens.imc.http.impl.StreamSink;
import com.siemens.siara.logging.Logger;

import java.io.OutputStream;

class DownloadFileCallback extends StreamSink {

	final SyncManager service;
	final String url;
	final TransferCallback listener;
	
	DownloadFileCallback(final SyncManager service, final OutputStream os, final String url, final TransferCallback listener) {
	
		// The stream is handed to the base class, which receives the body; this class never reads
		// or closes it.
		super(os);
		this.service = service;
		this.url = url;
		this.listener = listener;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, Void result) {

		Logger.debug("siara", "Downloaded file from url "  + url);
		listener.onSuccess();
	}

	@Override
	public void onFailure(Throwable error, Void result) {

		Logger.warn("siara", "Failed to download file from url "  + url, error);
		listener.onFailure(service.buildErrorMessage(error, null));
	}
}
