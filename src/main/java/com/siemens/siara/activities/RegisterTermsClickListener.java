/*
 * Passes any click on its view to the register activity's openTermsAndConditions method. The
 * clicked view is ignored.
 */
package com.siemens.siara.activities;

import android.view.View;

class RegisterTermsClickListener implements View.OnClickListener
{
  final RegisterActivity registerActivity;

  RegisterTermsClickListener( RegisterActivity registerActivity )
  {
    this.registerActivity = registerActivity;
  }

  @Override
  public void onClick( View view )
  {
    registerActivity.openTermsAndConditions();
  }
}
