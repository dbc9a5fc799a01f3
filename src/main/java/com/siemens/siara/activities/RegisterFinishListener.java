/*
 * Dialog button handler that finishes RegisterActivity on any button, closing the registration
 * screen.
 */
package com.siemens.siara.activities;

import android.content.DialogInterface;

class RegisterFinishListener implements DialogInterface.OnClickListener
{
  final RegisterActivity registerActivity;

  RegisterFinishListener( RegisterActivity registerActivity )
  {
    this.registerActivity = registerActivity;
  }
  
  @Override
  public void onClick( DialogInterface dialog, int which )
  {
    registerActivity.finish();
  }
}
