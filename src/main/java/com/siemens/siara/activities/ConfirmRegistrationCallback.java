/*
 * Reports the outcome of a registration confirmation to ConfirmRegistrationActivity, and both
 * paths hide the progress bar first. Success returns RESULT_OK, cancels refreshTimer and finishes
 * the activity. Failure keeps the screen open and shows an alert with the error's localized
 * message.
 */
package com.siemens.siara.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.siemens.siara.R;
import com.siemens.siara.logging.Logger;
import com.siemens.siara.model.ErrorMessage;
import com.siemens.siara.sync.TransferCallback;

class ConfirmRegistrationCallback implements TransferCallback
{
  final ConfirmRegistrationActivity activity;

  ConfirmRegistrationCallback( ConfirmRegistrationActivity activity )
  {
    this.activity = activity;
  }

  @Override
  public void onSuccess()
  {
		activity.setProgressBarVisibility( false );

		Logger.debug( "siara", "registration finished, user activated" );

		Intent data = new Intent();
		activity.setResult( Activity.RESULT_OK, data );
		activity.refreshTimer.cancel();
		activity.finish();
  }

  @Override
  public void onFailure( ErrorMessage error )
  {
		activity.setProgressBarVisibility( false );

		AlertDialog.Builder builder = new AlertDialog.Builder( activity );

		// The OK button's listener does nothing, so dismissing the alert leaves the user on the
		// confirmation screen to try again.
		builder.setTitle( R.string.error ).setMessage( error.getLocalizedMessage() )
				.setPositiveButton( android.R.string.ok, new ErrorDialogOkListener( this ) )
				.setIcon( android.R.drawable.ic_dialog_alert );

		builder.show();
  }
}
