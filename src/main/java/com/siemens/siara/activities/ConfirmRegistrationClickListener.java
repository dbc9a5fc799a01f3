/*
 * View click handler that calls ConfirmRegistrationActivity.confirmRegistration on each click of
 * its view.
 */
package com.siemens.siara.activities;

import android.view.View;

class ConfirmRegistrationClickListener implements View.OnClickListener
{
  private final ConfirmRegistrationActivity activity;

  ConfirmRegistrationClickListener( ConfirmRegistrationActivity activity )
  {
    this.activity = activity;
  }
  
  @Override
  public void onClick( View view )
  {
		activity.confirmRegistration();
  }
}
