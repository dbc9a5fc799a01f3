/*
 * When an animation ends, sets ChangePasswordActivity.formView's final visibility: GONE when show
 * is true and VISIBLE otherwise, the inverse of ProgressAnimatorListener.
 */
package com.siemens.siara.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class FormAnimatorListener extends AnimatorListenerAdapter
{
  private final ChangePasswordActivity activity;
  private final boolean show;

  FormAnimatorListener( ChangePasswordActivity activity, boolean show )
  {
    this.activity = activity;
    this.show = show;
  }
  
  @Override
  public void onAnimationEnd( Animator animation )
  {
    activity.formView.setVisibility( show ? View.GONE : View.VISIBLE );
  }
}
