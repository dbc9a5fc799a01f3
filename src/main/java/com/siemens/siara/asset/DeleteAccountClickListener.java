package com.siemens.siara.asset;

import android.content.DialogInterface;

import com.siemens.siara.sync.SyncManager;

/**
 * Click on the confirmation alert when the user requests to delete the account.
 *
 */
class DeleteAccountClickListener implements DialogInterface.OnClickListener {

    final MyInfoFragment fragment;

    DeleteAccountClickListener(MyInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // confirmDeleteAccount opens this dialog only with a non-null user. Local data is cleared
        // only after the server reports success.
        SyncManager.getInstance().deleteUserOnServer(fragment.user, new DeleteAccountSyncListener(this));
    }
}
