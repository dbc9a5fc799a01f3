/*
 * Cancel button handler for a RegisterActivity dialog; it takes no action, so the dialog closes
 * and the registration screen remains.
 */
package com.siemens.siara.activities;

import android.content.DialogInterface;

class RegisterCancelListener implements DialogInterface.OnClickListener
{
  final RegisterActivity registerActivity;

  RegisterCancelListener( RegisterActivity registerActivity )
  {
    this.registerActivity = registerActivity;
  }
  
  @Override
  public void onClick( DialogInterface dialog, int which )
  {
    // do nothing
  }
}
