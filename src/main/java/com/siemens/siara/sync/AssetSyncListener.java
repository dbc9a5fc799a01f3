package com.siemens.siara.sync;

import com.siemens.siara.logging.Logger;
import com.siemens.siara.model.Asset;

/**
 * One instance exists per asset upload. modifiedAssets holds the uploads still running and
 * failedAssets collects the failed ones. The callback that empties modifiedAssets decides the
 * next step.
 */
class AssetSyncListener implements SyncManager.CompletionListener {
	
	final SyncManager service;
	final Asset asset;
	
	AssetSyncListener(final SyncManager service, final Asset asset) {
		
		this.service = service;
		this.asset = asset;
	}

	@Override
	public void onSuccess() {

		// Locking on the shared list makes the remove and the emptiness check one step, so only
		// one callback moves the sync on.
		synchronized(service.modifiedAssets) {
			service.modifiedAssets.remove(asset);
			if (service.modifiedAssets.isEmpty()) {
				if (service.failedAssets.size() == 0) {
					service.failedAssets = null;
					service.syncRequests();
				}
				else {
					service.failedAssets = null;
					Logger.warn("siara", "Server synchronization finished with problems.");
					service.downloadPendingEntities();
				}
			}
		}
	}

	@Override
	public void onFailure() {

		synchronized(service.modifiedAssets) {
			service.modifiedAssets.remove(asset);
			// failedAssets must still be non-null here. It is reset only after the last upload
			// finishes, and any failure then stops the sync before requests.
			service.failedAssets.add(asset);
			if (asset.getId() != null)
				Logger.info("siara", "Asset sync failed for asset update with id = " + asset.getId().toString());
			else
				Logger.info("siara", "Asset sync failed for asset creation of asset with name: " + asset.getDeviceName());
			if (service.modifiedAssets.isEmpty()) {	
				service.failedAssets = null;
				Logger.warn("siara", "Stopping server synchronization due to asset sync problems.");
				service.downloadPendingEntities();
			}
		}
	}
}
