/*
 * Handles the server response to creating an entity. On success the server id is taken from the
 * Location header and written to the local entity. The entity's modified flag is then cleared, the
 * entity is persisted, and the optional listener is told. On failure, a 4xx client error clears
 * the modified flag, sets the deleted flag and persists the entity; any other failure leaves the
 * entity as it is. The listener is told of the failure in both cases.
 */
package com.siemens.siara.sync;

import org.apache.http.Header;

import com.siemens.imc.http.impl.ByteArraySink;
import com.siemens.siara.logging.Logger;
import com.siemens.siara.model.DefaultEntity;
import com.siemens.siara.model.ErrorMessage;

class CreateEntityCallback  extends ByteArraySink  {
	
	final SyncManager service;
	final DefaultEntity entity;
	final SyncManager.CompletionListener listener;

	CreateEntityCallback(final SyncManager service, final DefaultEntity entity, SyncManager.CompletionListener listener) {
	
		this.service = service;
		this.entity = entity;
		this.listener = listener;
	}
	
	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] content) {

		super.onSuccess(statusCode, headers, content);
		Logger.info("siara", "Creating " + entity.getClass().getSimpleName() + " entity on server succeed.");

		// the id of the created entity is stored in the returned location header
		String location = null;
		// Header names are compared case-insensitively, and if several Location headers arrive the
		// last one wins.
		for (final Header header : headers) {
			
			if (header.getName().equalsIgnoreCase("Location")) 
				location = header.getValue();
		}
		// For a location ending in "/items/42", lastIndexOf finds the final slash and the tail
		// parses to 42; the last segment must be a decimal number, or parseLong throws
		// NumberFormatException.
		if (location != null) {
			// read the id from the last path segment of the returned location header
			Long id = Long.parseLong(location.substring(location.lastIndexOf("/") + 1));
			// The id is set before update so that the persisted row carries the server id with the
			// modified flag already cleared.
			entity.setId(id);
			entity.setModified(false);
			entity.update();
			// successfully created
			if (listener != null) listener.onSuccess();
		}
		else { 
			// A successful status without a Location header still counts as a failure, because no
			// server id can be recorded.
			Logger.error("siara", "Server does not return a location header on a create operation. " 
					+ "Http result status was " + statusCode);
			if (listener != null) listener.onFailure();
		}
	}
	
	@Override
	public void onFailure(Throwable error, byte[] content) {
 
		super.onFailure(error, content);
		final String text = service.decodeBytes(content, "UTF-8");
		final ErrorMessage message = service.buildErrorMessage(error, text);
		final int statusCode = service.getErrorStatusCode(error);
		
		// Example: a 404 clears modified, sets the deleted flag and persists the entity; a 500, or
		// a status that getErrorStatusCode does not map into 400 to 499, only logs and leaves the
		// entity unchanged.
		if ((statusCode >= 400) && (statusCode < 500)) {
			// on a client error the local entity is reset and flagged as deleted
			Logger.debug("siara", "Creating " + entity.getClass().getSimpleName() + " entity failed due to client error " + 
					statusCode + ". Will reset entity");
			entity.setModified(false);
			entity.setDeletedFlag(true);
			entity.update();
		}
		else 
			Logger.debug("siara", "Creating " + entity.getClass().getSimpleName() + " entity failed: " + message.getMessage());

		if (listener != null) listener.onFailure();
	}
}
