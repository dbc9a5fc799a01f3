/*
 * View click handler that sends every click to ChangePasswordActivity.submitForm, so the button
 * and the keyboard's done action share one submit path.
 */
package com.siemens.siara.activities;

import android.view.View;

class ChangePasswordClickListener implements View.OnClickListener
{
  private final ChangePasswordActivity changePasswordActivity;

  ChangePasswordClickListener( ChangePasswordActivity changePasswordActivity )
  {
    this.changePasswordActivity = changePasswordActivity;
  }
  
  @Override
  public void onClick( View view )
  {
    changePasswordActivity.submitForm();
  }
}
