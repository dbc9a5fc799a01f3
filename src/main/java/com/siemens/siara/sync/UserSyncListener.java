/*
 * One step of the sync chain: success of the user sync continues with syncAssets, while failure
 * skips the remaining uploads and goes straight to downloadPendingEntities.
 */
package com.siemens.siara.sync;

import com.siemens.siara.logging.Logger;

/**
 * 
 * Listener for users sync.
 * 
 */
class UserSyncListener implements SyncManager.CompletionListener {
	
	final SyncManager service;
	
	UserSyncListener(final SyncManager service) {
		
		this.service = service;
	}

	@Override
	public void onSuccess() {
	
		service.syncAssets();
	}

	@Override
	public void onFailure() {

		Logger.info("siara", "User sync failed. stopping data synchronization.");
		service.downloadPendingEntities();
	}
}
