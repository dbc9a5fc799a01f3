/*
 * Handles the server response to deleting a user account and forwards the result to a
 * TransferCallback. The listener is called without a null check, so one must be supplied. On
 * failure the response body is decoded as UTF-8 and becomes part of the ErrorMessage.
 */
package com.siemens.siara.sync;

import org.apache.http.Header;

import com.siemens.imc.http.impl.ByteArraySink;
import com.siemens.siara.logging.Logger;
import com.siemens.siara.model.User;

class DeleteUserCallback extends ByteArraySink {

	final SyncManager service;
	final User user;
	final TransferCallback listener;
	
	DeleteUserCallback(final SyncManager service, final User user, final TransferCallback listener) {
	
		this.service = service;
		this.user = user;
		this.listener = listener;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] content) {

		Logger.debug("siara", "Deleted user with id " + user.getId());
		listener.onSuccess();
	}

	@Override
	public void onFailure(Throwable error, byte[] content) { 

		Logger.error("siara", "Cannot delete user " + user.getId() , error);
		final String text = service.decodeBytes(content, "UTF-8");
		listener.onFailure(service.buildErrorMessage(error, text));
	}
}
