/*
 * Turns the reply to a password reset request into an alert dialog on the login activity, which it
 * reaches through the dialog listener.
 */
package com.siemens.siara.activities;

import android.app.AlertDialog;

import com.siemens.siara.R;
import com.siemens.siara.model.ErrorMessage;
import com.siemens.siara.sync.TransferCallback;

/**
 * Tells the user whether the password reset mail has been requested for the given email.
 */
class PasswordResetCallback implements TransferCallback
{
  final PasswordResetDialogListener listener;
  /**
   * The address that was sent with the request. It is put into the password_reset_sent text on
   * success.
   */
  final String email;

  PasswordResetCallback( PasswordResetDialogListener listener, String email )
  {
    this.listener = listener;
    this.email = email;
  }

  @Override
  public void onSuccess()
  {
    new AlertDialog.Builder( listener.loginActivity ).setTitle( R.string.password_reset_title ).setMessage(
        listener.loginActivity.getString( R.string.password_reset_sent, email ) ).setPositiveButton(
        android.R.string.ok, null ).show();
  }

  /**
   * Shows the error's localized text with an alert icon. The email is not used on failure.
   */
  @Override
  public void onFailure( ErrorMessage error )
  {
    new AlertDialog.Builder( listener.loginActivity ).setTitle( R.string.error ).setMessage(
        error.getLocalizedMessage() ).setPositiveButton( android.R.string.ok, null ).setIcon(
        android.R.drawable.ic_dialog_alert ).show();
  }
}
