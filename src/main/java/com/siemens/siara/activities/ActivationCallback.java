/*
 * Handles the result of one activation check for ConfirmRegistrationActivity. On success it
 * cancels the activity's refreshTimer, returns RESULT_OK with an empty Intent and closes the
 * screen. On failure it only logs, so the screen stays open for a later check.
 */
package com.siemens.siara.activities;

import android.app.Activity;
import android.content.Intent;

import com.siemens.siara.logging.Logger;
import com.siemens.siara.model.ErrorMessage;
import com.siemens.siara.sync.TransferCallback;

class ActivationCallback implements TransferCallback
{
  final ConfirmRegistrationActivity activity;

  ActivationCallback( ConfirmRegistrationActivity activity )
  {
    this.activity = activity;
  }
  
	@Override
	public void onSuccess()
	{
		activity.refreshTimer.cancel();
		activity.setResult( Activity.RESULT_OK, new Intent() );
		activity.finish();
	}

	@Override
	public void onFailure( ErrorMessage error )
	{
		// user has not activated this registration yet
		Logger.debug( "siara", "Not activated yet" );
	}
}
