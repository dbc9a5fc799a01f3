/*
 * Handles the result of one attachment upload; one instance is made per attachment. Both callbacks
 * remove their attachment from service.modifiedAttachments while holding the lock on that set. A
 * failure also adds the attachment to failedAttachments. The callback that leaves the set empty
 * logs the outcome, clears failedAttachments and calls downloadPendingEntities.
 */
package com.siemens.siara.sync;

import com.siemens.siara.logging.Logger;
import com.siemens.siara.model.Attachment;
import com.siemens.siara.model.ErrorMessage;

/**
 * 
 * Transfers listener for handling of attachment updates.
 * 
 */
class AttachmentSyncListener implements TransferCallback {

	final SyncManager service;
	final Attachment attachment;
	
	AttachmentSyncListener(final SyncManager service, final Attachment attachment) {
		
		this.service = service;
		this.attachment = attachment;
	}

	@Override
	public void onSuccess() {

		Logger.debug("siara", "Attachment upload succeed.");
		// onSuccess and onFailure lock the same set, so the removal and the emptiness check are
		// atomic across concurrent upload callbacks.
		synchronized(service.modifiedAttachments ) {
			service.modifiedAttachments.remove(attachment);
			Logger.debug("siara", "Still processing " + service.modifiedAttachments.size() + " attachment");
			if (service.modifiedAttachments.isEmpty()) {
			 
				// Whether earlier uploads failed decides only the log level here; the download
				// step runs in both cases.
				if (service.failedAttachments.size() == 0)
					Logger.info("siara", "Server synchronization finished.");
				else Logger.warn("siara", "Server synchronization finished with problems.");
				service.failedAttachments = null;
				service.downloadPendingEntities();
			}
		}
	}

	@Override
	public void onFailure(ErrorMessage error) {

		Logger.debug("siara", "Attachment upload failed .\n" + error.toString());
		synchronized(service.modifiedAttachments ) {
			service.modifiedAttachments.remove(attachment);
			// failedAttachments must still be non-null while uploads are outstanding.
			service.failedAttachments.add(attachment);
			// A null server id means the attachment was never created on the server, so the local
			// dao id identifies it in the log instead.
			if (attachment.getId() != null)
				Logger.info("siara", "Attachment sync failed for attachment update with id = " + attachment.getId().toString());
			else
				Logger.info("siara", "Attachment sync failed for attachment creation of attachment with dao id: " + attachment.getDaoId());
			// Because this upload failed, finishing here always logs problems.
			if (service.modifiedAttachments.isEmpty()) {
				service.failedAttachments = null;
				Logger.warn("siara", "Server synchronization finished with problems.");
				service.downloadPendingEntities();
			}
		}
	}
}
