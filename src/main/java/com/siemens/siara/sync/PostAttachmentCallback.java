/*
 * Handles the response to uploading one attachment. On success the server id is read from the
 * Location header and stored on the attachment. The attachment's modified flag is then cleared, it
 * is persisted, and the required listener is told. A missing Location header and any transport
 * failure both reach listener.onFailure, with the body decoded as UTF-8.
 */
package com.siemens.siara.sync;

import org.apache.http.Header;

import com.siemens.imc.http.impl.ByteArraySink;
import com.siemens.siara.logging.Logger;
import com.siemens.siara.model.Attachment;

/**
 * 
 * Callback for the upload of an attachment.
 * 
 */
class PostAttachmentCallback extends ByteArraySink {

	final SyncManager service;
	final String url;
	final Attachment attachment;
	final TransferCallback listener;
	
	PostAttachmentCallback(final SyncManager service, final Attachment attachment, final TransferCallback listener, final String url) {
	
		this.service = service;
		this.url = url;
		this.attachment = attachment;
		this.listener = listener;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] content) {

		super.onSuccess(statusCode, headers, content);
		Logger.debug("siara", "Post attachment success");
		
		String location = null;
		// Header names are compared case-insensitively, and the last Location header wins.
		for (final Header header : headers) 
			if (header.getName().equalsIgnoreCase("Location")) 
				location = header.getValue();
		
		// For ".../attachments/7" the tail after the last slash parses to 7; a non-numeric tail
		// makes parseLong throw.
		if (location != null) {
			// read the id from the last path segment of the returned location header
			Long attachmentId = Long.parseLong(location.substring(location.lastIndexOf("/") + 1));
			attachment.setId(attachmentId);
			attachment.setModified(false);
			attachment.update();   
			// send back the success to the file upload
			listener.onSuccess(); 
		}
        else {
			Logger.error("siara", "Server does not return a location header on a create operation. " + 
					"Http result status was " + statusCode);
			final String text = service.decodeBytes(content, "UTF-8");
			// The HTTP call itself succeeded, so no throwable exists and only the body text
			// describes the problem.
			listener.onFailure(service.buildErrorMessage(null, text));
		}
	}
	
	@Override
	public void onFailure(Throwable e, byte[] content) {

		super.onFailure(e, content);
		Logger.debug("siara", "Post json failed to url "  + url);
		final String text = service.decodeBytes(content, "UTF-8");
		listener.onFailure(service.buildErrorMessage(e, text));
	}
}
