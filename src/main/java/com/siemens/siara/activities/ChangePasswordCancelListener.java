/*
 * Dialog button handler that closes the ChangePasswordActivity whichever button index it receives,
 * leaving without calling submitForm.
 */
package com.siemens.siara.activities;

import android.content.DialogInterface;

class ChangePasswordCancelListener implements DialogInterface.OnClickListener
{
  final ChangePasswordActivity activity;

  ChangePasswordCancelListener( ChangePasswordActivity activity )
  {
    this.activity = activity;
  }

  @Override
  public void onClick( DialogInterface dialog, int which )
  {
    activity.finish();
  }
}
