/*
 * Dialog click handler that reads the email of the host fragment's user and asks SyncManager to
 * request a password reset, passing a ResetCallback built around this listener.
 */
package com.siemens.siara.asset;

import android.content.DialogInterface;

import com.siemens.siara.sync.SyncManager;

class ResetPasswordListener implements DialogInterface.OnClickListener {

    final MyInfoFragment host;

    
    ResetPasswordListener(MyInfoFragment host) {
    	
    	this.host = host;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
    	
        String email = host.user.getEmail();        
        SyncManager.getInstance().requestPasswordReset(email, new ResetCallback(this));
    }

}
