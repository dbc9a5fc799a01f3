/*
 * Reports the reply to a password reset request through the host reached via the listener. On
 * success an alert names the host user's email, and on failure the error is passed to the host's
 * showError.
 */
package com.siemens.siara.asset;

import android.app.AlertDialog;

import com.siemens.siara.R;
import com.siemens.siara.model.ErrorMessage;
import com.siemens.siara.sync.TransferCallback;

/**
 * Listener that receives feedback from the server after the password reset has been requested.
 *
 */
class ResetCallback implements TransferCallback {

    final ResetPasswordListener listener;

    ResetCallback(ResetPasswordListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess() {
        // The activity and the user's email are read when the reply arrives, not when the callback
        // is built.
        new AlertDialog.Builder(listener.host.getActivity())
                .setTitle(R.string.password_reset_title)
                .setMessage(listener.host.getString(R.string.password_reset_sent, listener.host.user.getEmail()))
                .setPositiveButton(android.R.string.ok, null).show();
    }

    @Override
    public void onFailure(ErrorMessage error) {
        listener.host.showError(error);
    }
}
