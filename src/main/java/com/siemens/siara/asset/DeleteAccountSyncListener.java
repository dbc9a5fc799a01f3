package com.siemens.siara.asset;

import android.app.AlertDialog;

import com.siemens.siara.R;
import com.siemens.siara.model.ErrorMessage;
import com.siemens.siara.sync.TransferCallback;

/**
 * Listener that receives feedback from the server after the account has been deleted on the server.
 *
 */
class DeleteAccountSyncListener implements TransferCallback {

    final DeleteAccountClickListener clickListener;

    DeleteAccountSyncListener(DeleteAccountClickListener clickListener) {
        this.clickListener = clickListener;
    }


    @Override
    public void onSuccess() {
        // We can delete all data and go back to login screen.
        clickListener.fragment.logoutAndClearData();
    }

    @Override
    public void onFailure(ErrorMessage error) {
        // On failure local data and login stay. The server's message is shown and nothing is
        // retried.
        new AlertDialog.Builder(clickListener.fragment.getActivity())
                .setTitle(R.string.error)
                .setMessage(error.getLocalizedMessage())
                .setPositiveButton(android.R.string.ok, null)
                .setIcon(android.R.drawable.ic_dialog_alert).show();
    }
}
