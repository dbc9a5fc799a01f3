/*
 * Handles the keyboard's done action in the change-password form: it hides the soft keyboard for
 * the edited field, then submits through ChangePasswordActivity.submitForm.
 */
package com.siemens.siara.activities;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class ChangePasswordEditorListener implements TextView.OnEditorActionListener
{
  final ChangePasswordActivity changePasswordActivity;

  ChangePasswordEditorListener( ChangePasswordActivity activity )
  {
    this.changePasswordActivity = activity;
  }

  @Override
  public boolean onEditorAction( final TextView textView, int id, KeyEvent keyEvent )
  {
    boolean result = false;

    // Only IME_ACTION_DONE is consumed; returning false for other actions lets the TextView apply
    // its default behavior, such as moving focus on next.
    if ( id == EditorInfo.IME_ACTION_DONE )
    {
      InputMethodManager imm = (InputMethodManager) changePasswordActivity.getSystemService( Context.INPUT_METHOD_SERVICE );
      // HIDE_NOT_ALWAYS leaves in place a keyboard that the user opened explicitly.
      imm.hideSoftInputFromWindow( textView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );

      changePasswordActivity.submitForm();
      result = true;
    }

    return result;
  }
}
