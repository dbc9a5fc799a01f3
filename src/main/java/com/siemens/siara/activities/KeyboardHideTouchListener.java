package com.siemens.siara.activities;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handler for the registration screen that hides the soft keyboard whenever a view carrying
 * this listener is touched.
 */
class KeyboardHideTouchListener implements View.OnTouchListener
{
  final RegisterActivity registerActivity;

  KeyboardHideTouchListener( RegisterActivity registerActivity )
  {
    this.registerActivity = registerActivity;
  }

	@Override
	public boolean onTouch( View view, MotionEvent event )
	{
		// Returning true consumes the event and stops the view's own onTouchEvent from running, so
		// the event is forwarded to it by hand first.
		view.onTouchEvent( event );
		registerActivity.hideSoftKeyboardForView( view );
		
		return true;
	}
}
