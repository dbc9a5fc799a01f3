/*
 * Dialog button handler that asks SyncManager for a password reset for the address currently in
 * LoginActivity's email field, handing the same address to PasswordResetCallback for the result.
 */
package com.siemens.siara.activities;

import android.content.DialogInterface;

import com.siemens.siara.sync.SyncManager;

class PasswordResetDialogListener implements DialogInterface.OnClickListener
{
  final LoginActivity loginActivity;

  PasswordResetDialogListener( LoginActivity loginActivity )
  {
    this.loginActivity = loginActivity;
  }
  
  @Override
  public void onClick( DialogInterface dialog, int which )
  {
    String email = loginActivity.emailField.getText().toString();

    SyncManager.getInstance().requestPasswordReset( email, new PasswordResetCallback( this, email ) );
  }
}
