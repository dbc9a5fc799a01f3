/*
 * Dialog button handler that opens ConfirmRegistrationActivity for the registered email, passed as
 * the "email" extra.
 */
package com.siemens.siara.activities;

import android.content.DialogInterface;
import android.content.Intent;

class ConfirmationNavigationListener implements DialogInterface.OnClickListener
{
  final RegisterActivity registerActivity;

  final String email;

  ConfirmationNavigationListener( RegisterActivity registerActivity, String email )
  {
    this.registerActivity = registerActivity;
    this.email = email;
  }
  
  @Override
  public void onClick( DialogInterface dialog, int which )
  {
    Intent confirmationIntent = new Intent( registerActivity, ConfirmRegistrationActivity.class );
    confirmationIntent.putExtra( "email", email );
    // Request code 2 comes back to RegisterActivity's onActivityResult, where it tells this result
    // apart from the value picker's code 1.
    registerActivity.startActivityForResult( confirmationIntent, 2 );
  }
}
