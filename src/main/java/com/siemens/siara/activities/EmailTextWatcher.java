/*
 * Watches the login email field and switches LoginActivity's controls between a register state,
 * when the email is empty, and a login state otherwise. Only afterTextChanged acts, so every edit
 * re-evaluates the whole state from the final text.
 */
package com.siemens.siara.activities;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

class EmailTextWatcher implements TextWatcher
{
	final LoginActivity loginActivity;
	
	EmailTextWatcher( LoginActivity loginActivity )
	{
		this.loginActivity = loginActivity;
	}

	@Override
	public void beforeTextChanged( CharSequence s, int start, int count, int after )
	{
		// ignore event
	}

	@Override
	public void onTextChanged( CharSequence s, int start, int before, int count )
	{
		// ignore event
	}

	@Override
	public void afterTextChanged( Editable editable )
	{
		// Empty text shows register, hides forgot-password, disables the password field and login.
		if ( TextUtils.isEmpty( editable ) )
		{
			loginActivity.registerButton.setVisibility( View.VISIBLE );
			loginActivity.forgotPasswordButton.setVisibility( View.GONE );
			loginActivity.passwordField.setEnabled( false );
			loginActivity.loginButton.setEnabled( false );
		} 
		else
		{
			loginActivity.registerButton.setVisibility( View.GONE );
			loginActivity.forgotPasswordButton.setVisibility( View.VISIBLE );
			loginActivity.passwordField.setEnabled( true );
			// Login is enabled only when both fields are non-empty: email "a" with an empty
			// password leaves it disabled; isEmpty treats null and zero-length text alike.
			if ( !TextUtils.isEmpty( loginActivity.passwordField.getText() ) ) 
			{
				loginActivity.loginButton.setEnabled( true );
			} 
			else
			{
				loginActivity.loginButton.setEnabled( false );
			}
		}
	}
}
