package com.siemens.siara.activities;

import android.view.View;

class RegisterSubmitClickListener implements View.OnClickListener
{
  final RegisterActivity registerActivity;

  RegisterSubmitClickListener( RegisterActivity registerActivity )
  {
    this.registerActivity = registerActivity;
  }

  @Override
  public void onClick( View view )
  {
    // Submitting opens terms and conditions first rather than registering directly.
    registerActivity.openTermsAndConditions();
  }
}
