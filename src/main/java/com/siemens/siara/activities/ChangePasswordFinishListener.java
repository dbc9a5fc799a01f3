/*
 * Dialog button handler that finishes the ChangePasswordActivity on any button, closing the screen
 * when the dialog's button is pressed.
 */
package com.siemens.siara.activities;

import android.content.DialogInterface;

class ChangePasswordFinishListener implements DialogInterface.OnClickListener
{
  final ChangePasswordActivity activity;

  ChangePasswordFinishListener( ChangePasswordActivity activity )
  {
    this.activity = activity;
  }

  @Override
  public void onClick( DialogInterface dialog, int which )
  {
    activity.finish();
  }
}
