/*
 * Timer task that calls ConfirmRegistrationActivity.fetchUserProfile on each run, on the Timer's
 * thread rather than the UI thread.
 */
package com.siemens.siara.activities;

import java.util.TimerTask;

class ConfirmationTimerTask extends TimerTask
{
  final ConfirmRegistrationActivity activity;

  ConfirmationTimerTask( ConfirmRegistrationActivity activity )
  {
    this.activity = activity;
  }
  
  @Override
  public void run()
  {
    activity.fetchUserProfile();
  }
}
