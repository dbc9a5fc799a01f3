/*
 * When an animation ends, sets ChangePasswordActivity.progressView's final visibility: VISIBLE
 * when show is true and GONE otherwise, so it ends opposite to formView under
 * FormAnimatorListener.
 */
package com.siemens.siara.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class ProgressAnimatorListener extends AnimatorListenerAdapter
{
  private final ChangePasswordActivity activity;
  private final boolean show;

  ProgressAnimatorListener( ChangePasswordActivity activity, boolean show )
  {
    this.activity = activity;
    this.show = show;
  }
  
  @Override
  public void onAnimationEnd( Animator animation )
  {
    activity.progressView.setVisibility( show ? View.VISIBLE : View.GONE );
  }
}
