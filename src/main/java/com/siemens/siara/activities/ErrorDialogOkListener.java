/*
 * OK button handler for ConfirmRegistrationCallback's error alert; it takes no action, so pressing
 * OK only closes the dialog.
 */
package com.siemens.siara.activities;

import android.content.DialogInterface;

class ErrorDialogOkListener implements DialogInterface.OnClickListener
{
  final ConfirmRegistrationCallback callback;

  ErrorDialogOkListener( ConfirmRegistrationCallback callback )
  {
    this.callback = callback;
  }

  @Override
  public void onClick( DialogInterface dialog, int which )
  {
    // do nothing
  }
  
}
