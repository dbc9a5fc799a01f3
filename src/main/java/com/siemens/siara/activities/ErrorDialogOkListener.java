package com.siemens.siara.activities;

import android.content.DialogInterface;

/**
 * OK only dismisses the error dialog. The held callback is not used.
 */
class ErrorDialogOkListener implements DialogInterface.OnClickListener
{
  final ConfirmRegistrationCallback listener;

  ErrorDialogOkListener( ConfirmRegistrationCallback listener )
  {
    this.listener = listener;
  }

  @Override
  public void onClick( DialogInterface dialog, int which )
  {
    // do nothing
  }
  
}
