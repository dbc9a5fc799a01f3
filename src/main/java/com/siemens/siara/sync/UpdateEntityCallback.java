/*
 * Handles the server response to updating an entity. Success clears the modified flag, persists
 * the entity and tells the optional listener. On failure a 4xx client error also clears the flag
 * and persists the entity, while other errors leave it unchanged. The listener hears of every
 * failure.
 */
package com.siemens.siara.sync;

import org.apache.http.Header;

import com.siemens.imc.http.impl.ByteArraySink;
import com.siemens.siara.logging.Logger;
import com.siemens.siara.model.DefaultEntity;
import com.siemens.siara.model.ErrorMessage;

class UpdateEntityCallback extends ByteArraySink {

	final SyncManager service;
	final DefaultEntity entity;
	final SyncManager.CompletionListener listener;

	UpdateEntityCallback(final SyncManager service, final DefaultEntity entity, SyncManager.CompletionListener listener) {
		
		this.service = service;
		this.entity = entity;
		this.listener = listener;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] content) {

		super.onSuccess(statusCode, headers, content);

		Logger.info("siara", "Updating " + entity.getClass().getSimpleName() + " entity succeed.");
		entity.setModified(false);
		entity.update();

		if (listener != null) listener.onSuccess();
	}

	@Override
	public void onFailure(Throwable error, byte[] content) {
		
		final int statusCode = service.getErrorStatusCode(error);
		final String text = service.decodeBytes(content, "UTF-8");
		final ErrorMessage message = service.buildErrorMessage(error, text);
		// Example: a 409 clears the modified flag so the local edit no longer counts as pending; a
		// 503 only logs and keeps the entity marked modified.
		if ((statusCode >= 400) && (statusCode < 500)) {
			// on a client error the local modification is reset
			Logger.debug("siara", "Updating " + entity.getClass().getSimpleName() + " entity failed due to client error " + 
					statusCode + ". Will reset entity");
			entity.setModified(false);
			entity.update();
		}
		else 
			Logger.error("siara", "Updating " + entity.getClass().getSimpleName() + " entity failed: " + message.getMessage());

		// The listener learns of the failure even when the entity was reset.
		if (listener != null) listener.onFailure();
	}
}
