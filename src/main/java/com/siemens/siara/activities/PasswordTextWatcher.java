package com.siemens.siara.activities;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

class PasswordTextWatcher implements TextWatcher
{
	final LoginActivity loginActivity;
	
	PasswordTextWatcher( LoginActivity loginActivity )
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
		// Login is enabled only when both the password and the email are non-empty.
		loginActivity.loginButton.setEnabled( !TextUtils.isEmpty( editable )
				&& !TextUtils.isEmpty( loginActivity.emailField.getText() ) );
	}
}
