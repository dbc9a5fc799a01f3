/*
 * Cancel button handler for a LoginActivity dialog; it takes no action, so the dialog closes and
 * the login screen stays.
 */
package com.siemens.siara.activities;

import android.content.DialogInterface;

class LoginCancelListener implements DialogInterface.OnClickListener
{
  final LoginActivity loginActivity;

  LoginCancelListener( LoginActivity loginActivity )
  {
    this.loginActivity = loginActivity;
  }
  
  @Override
  public void onClick( DialogInterface dialog, int which )
  {
    // do nothing
  }
}
