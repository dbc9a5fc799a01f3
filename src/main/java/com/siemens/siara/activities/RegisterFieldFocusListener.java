/*
 * Turns a registration field into a list picker: any focus change hides the soft keyboard, and
 * gaining focus opens ValueSelectionActivity with this field's values.
 */
package com.siemens.siara.activities;

import android.content.Intent;
import android.view.View;

class RegisterFieldFocusListener implements View.OnFocusChangeListener
{
  final RegisterActivity registerActivity;
  final String[] values;

  RegisterFieldFocusListener( RegisterActivity registerActivity, String[] values )
  {
    this.registerActivity = registerActivity;
    this.values = values;
  }
  
	@Override
	public void onFocusChange( View v, boolean hasFocus )
	{
		registerActivity.hideSoftKeyboardForView( v );
		if ( hasFocus )
		{
			Intent pickerIntent = new Intent( v.getContext(), ValueSelectionActivity.class );
			pickerIntent.putExtra( "values", values );
			// Request code 1 brings the pick, in the "selectedValue" extra, back to
			// RegisterActivity's onActivityResult.
			registerActivity.startActivityForResult( pickerIntent, 1 );
		}
	}
}
