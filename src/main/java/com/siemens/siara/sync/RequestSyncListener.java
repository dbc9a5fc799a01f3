package com.siemens.siara.sync;

import com.siemens.siara.logging.Logger;
import com.siemens.siara.model.Request;

/**
 * 
 * Listener for synchronizing of requests.
 * 
 */
class RequestSyncListener implements SyncManager.CompletionListener {
	
	final SyncManager service;
	final Request request;
	
	RequestSyncListener(SyncManager service, Request request) {
		
		this.service = service;
		this.request = request;
	}

	@Override
	public void onSuccess() {

		// This is the same countdown as for assets: the last request to finish decides.
		// Attachments are uploaded only when no request failed.
		synchronized(service.modifiedRequests) {
			service.modifiedRequests.remove(request);
			if (service.modifiedRequests.isEmpty()) {
				if (service.failedRequests.size() == 0) {
					service.failedRequests = null;
					service.syncAttachments();
				}
				else {
					// if any request failed we do not upload the attachments
					// we download the possibly new entities server side
					service.failedRequests = null;
					Logger.warn("siara", "Server synchronization finished with problems.");
					service.downloadPendingEntities();
				}
			}
		}
	}

	@Override
	public void onFailure() {

		synchronized(service.modifiedRequests ) {
			service.modifiedRequests.remove(request);
			// failedRequests must still be non-null while requests are outstanding.
			service.failedRequests.add(request);
			if (request.getId() != null)
				Logger.info("siara", "Request sync failed for request update with id = " + request.getId().toString());
			else
				Logger.info("siara", "Request sync failed for request creation of request with subject: " + request.getSubject());
			if (service.modifiedRequests.isEmpty()) {
				service.failedRequests = null;
				Logger.warn("siara", "Server synchronization finished with problems.");
				service.downloadPendingEntities();
			}
		}
	}
}
