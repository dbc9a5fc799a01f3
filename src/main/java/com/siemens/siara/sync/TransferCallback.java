package com.siemens.siara.sync;

import com.siemens.siara.model.ErrorMessage;

/**
 * 
 * Interface for callback methods after transfer operations.
 * 
 */
public interface TransferCallback {

	/**
	 * Called when operation succeed.
	 */
	void onSuccess();
	
	/**
	 * Called when operation failed.
	 */
	void onFailure(ErrorMessage error);
	
}
