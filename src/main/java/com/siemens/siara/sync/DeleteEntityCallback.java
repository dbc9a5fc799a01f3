/*
 * Handles the server response to deleting an entity. Success clears the entity's modified flag and
 * persists it, leaving the row stored locally. Failure and cancellation only log and report
 * failure to the optional listener, leaving the entity unchanged.
 */
package com.siemens.siara.sync;

import org.apache.http.Header;

import com.siemens.imc.http.HttpRequest;
import com.siemens.imc.http.impl.ByteArraySink;
import com.siemens.siara.logging.Logger;
import com.siemens.siara.model.DefaultEntity;
import com.siemens.siara.model.ErrorMessage;

class DeleteEntityCallback  extends ByteArraySink  {

	final SyncManager service;
	final DefaultEntity entity;
	final SyncManager.CompletionListener listener;

	DeleteEntityCallback(final SyncManager service, final DefaultEntity entity, SyncManager.CompletionListener listener) {
		
		this.service = service;
		this.entity = entity;
		this.listener = listener;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] content) {

		Logger.info("siara", "Deleted " + entity.getClass().getSimpleName() + " entity from server.");
		// The local row is kept and only marked unmodified; nothing here removes it from the
		// database.
		entity.setModified(false);
		entity.update();

		if (listener != null) listener.onSuccess();
	}

	@Override
	public void onFailure(Throwable error, byte[] content) {
		
		final String text = service.decodeBytes(content, "UTF-8");
		final ErrorMessage message = service.buildErrorMessage(error, text);
		Logger.error("siara",
				"Deleting " + entity.getClass().getSimpleName() + " entity failed: " + message.getMessage(), error);

		if (listener != null) listener.onFailure();
	}

	/**
	 * A cancelled delete is reported to the listener as a failure, so the caller's failure path
	 * also covers cancellation.
	 */
	@Override
	public void onCancel(HttpRequest asyncTask) {
		
		Logger.info("siara",
				"Deleting " + entity.getClass().getSimpleName() + " entity canceled");
		if (listener != null) listener.onFailure();
	}
}
