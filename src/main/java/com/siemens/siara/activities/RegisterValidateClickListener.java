/*
 * View click handler that runs RegisterActivity.validate on every click of its view.
 */
package com.siemens.siara.activities;

import android.view.View;

class RegisterValidateClickListener implements View.OnClickListener
{
  final RegisterActivity registerActivity;

  RegisterValidateClickListener( RegisterActivity registerActivity )
  {
    this.registerActivity = registerActivity;
  }

  @Override
  public void onClick( View view )
  {
    registerActivity.validate();
  }
}
