/*
 * Starts a synchronization run through SyncManager.startSync each time the Timer fires, on the
 * Timer's thread.
 */
package com.siemens.siara.sync;

import java.util.TimerTask;

/**
 * 
 * Timer task starting the synchronization.
 */
class SyncTimerTask extends TimerTask {
	
    final SyncManager syncManager;

    SyncTimerTask(SyncManager syncManager) {
    	
    	this.syncManager = syncManager;
    }
	@Override
	public void run() {
		
		syncManager.startSync();
	}

}
