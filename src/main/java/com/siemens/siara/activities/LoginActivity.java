/*
 * Shows an email and password sign-in form, but goes straight to the main screen when a stored
 * account already holds both an email and a password. Pressing login disables the form and puts
 * the typed credentials on the shared sync manager. It then asks the manager to download the
 * current user's entity, with this activity as the transfer callback. On success the user is
 * looked up locally by email, the credentials are stored through the application object, and the
 * main screen replaces this one. On failure the form comes back with an error dialog.
 */
package com.siemens.siara.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.siemens.imc.account.Account;
import com.siemens.imc.ui.ViewFonts;
import com.siemens.imc.ui.font.FontCache;
import com.siemens.siara.R;
import com.siemens.siara.SiaraApplication;
import com.siemens.siara.logging.Logger;
import com.siemens.siara.model.DataManager;
import com.siemens.siara.model.ErrorMessage;
import com.siemens.siara.model.User;
import com.siemens.siara.model.UserDao;
import com.siemens.siara.sync.SyncManager;
import com.siemens.siara.sync.TransferCallback;

import java.util.List;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends Activity implements View.OnClickListener,
		TransferCallback {

	protected static final String TAG = LoginActivity.class.getSimpleName();

	/**
	 * Public and static, so it needs only an activity, not this class. When no view has focus
	 * there is no window token to pass, so nothing is hidden.
	 */
	public static void hideKeyboard(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/**
	 * Looked up again on each showProgress call. It stays null when the layout has no progress
	 * view; the window progress indicator is then toggled instead.
	 */
	private ProgressBar progressBar;
	EditText emailField;

	EditText passwordField;

	Button loginButton;

	Button registerButton;

	Button forgotPasswordButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		Logger.debug(TAG, "Build.PRODUCT=" + Build.PRODUCT);

		// Set up the login form.
		emailField = (EditText) findViewById(R.id.email);
		emailField.addTextChangedListener(new EmailTextWatcher(this));
		passwordField = (EditText) findViewById(R.id.password);
		passwordField.addTextChangedListener(new PasswordTextWatcher(this));

		loginButton = (Button) findViewById(R.id.login);
		loginButton.setOnClickListener(this);

		registerButton = (Button) findViewById(R.id.register);
		registerButton.setOnClickListener(this);

		forgotPasswordButton = (Button) findViewById(R.id.forgot_password);
		forgotPasswordButton.setOnClickListener(this);

		SiaraApplication app = SiaraApplication.getInstance();

		// An account may exist with only part of its credentials. Only one with both email and
		// password skips the form.
		Account account = app.getStoredAccount();

		if ((null != account) && (null != account.getEmail())
				&& (null != account.getPassword())) {

			// saved credentials exist -> show Main
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			// Finishing removes the login screen from the back stack once the main screen is
			// started.
			finish();
		} else {
			// no complete saved credentials -> populate fields if account data is available
			if (null != account) {
				// A partial account prefills what it has. A null email or password leaves that
				// field empty.
				this.emailField.setText(account.getEmail());
				this.passwordField.setText(account.getPassword());
			}
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		applyFonts();
	}

	public void applyFonts() {
		ViewFonts.applyTypefaceToView(emailField, FontCache
				.getRomanTypeface(this.getApplicationContext()));
		ViewFonts.applyTypefaceToView(passwordField, FontCache
				.getRomanTypeface(this.getApplicationContext()));
		ViewFonts.applyTypefaceToView(loginButton, FontCache
				.getSlabTypeface(this.getApplicationContext()));
		ViewFonts.applyTypefaceToView(registerButton, FontCache
				.getRomanTypeface(this.getApplicationContext()));
		ViewFonts.applyTypefaceToView(forgotPasswordButton, FontCache
				.getRomanTypeface(this.getApplicationContext()));

		enableSubpixelText(emailField);
		enableSubpixelText(passwordField);
		enableSubpixelText(loginButton);
		enableSubpixelText(registerButton);
		enableSubpixelText(forgotPasswordButton);
	}

	/**
	 * ORs the flag into the current paint flags, so flags already set on the view are kept.
	 */
	private void enableSubpixelText(TextView editText) {
		editText.setPaintFlags(editText.getPaintFlags()
				| Paint.SUBPIXEL_TEXT_FLAG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			attemptLogin();
			break;
		case R.id.register:
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.forgot_password:
			showPasswordResetDialog();
			break;
		default:
			// unknown id
			break;
		}
	}

	/**
	 * Touches that no child view consumes land here and close the keyboard. Returning false leaves
	 * the event marked as unhandled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		LoginActivity.hideKeyboard(this);
		return false;
	}

	/**
	 * Attempts to sign in with the credentials entered in the login form.
	 */
	private void attemptLogin() {
		// The form is disabled first, so a second login cannot be started while this request is
		// running.
		showProgress();

		String password = passwordField.getText().toString();
		String email = emailField.getText().toString();

		SyncManager mgr = SyncManager.getInstance();
		// Credentials go onto the shared sync manager before the download that uses them. The
		// outcome returns through onSuccess or onFailure below.
		mgr.setCredentials(email, password);

		// just load User Entity
		mgr.downloadEntities("https://portal.example/api/v1/users/me", this);
	}

	@Override
	public void onSuccess() {
		hideProgress();
		completeLogin();
	}

	@Override
	public void onFailure(ErrorMessage callbackMsg) {
		// The form is re-enabled before the dialog appears, so the user can edit and retry after
		// dismissing it.
		hideProgress();
		// login not possible -> revert to no stored credentials
		SiaraApplication.getInstance().clearCredentials();
		// notify user about failed login by alert box
		new AlertDialog.Builder(this).setTitle("Error").setMessage(
				callbackMsg.getLocalizedMessage()).setPositiveButton(
				android.R.string.yes, new LoginCancelListener(this)).setIcon(
				android.R.drawable.ic_dialog_alert).show();
	}

	/**
	 * Caches the progress view for hideProgress, which relies on this call having run first.
	 */
	private void showProgress() {
		setFormEnabled(false);

		this.progressBar = (ProgressBar) findViewById(R.id.progress);
		if (this.progressBar == null) {
			setProgressBarVisibility(true);
		} else {
			this.progressBar.setVisibility(View.VISIBLE);
		}
	}

	private void hideProgress() {
		setFormEnabled(true);

		// The field set by showProgress decides which indicator is hidden. Before any showProgress
		// call it is null, so the window progress is switched off.
		if (this.progressBar == null) {
			setProgressBarVisibility(false);
		} else {
			this.progressBar.setVisibility(View.GONE);
		}
	}

	/**
	 * @param enabled
	 */
	private void setFormEnabled(boolean enabled) {
		this.loginButton.setEnabled(enabled);
		this.forgotPasswordButton.setEnabled(enabled);
		this.registerButton.setEnabled(enabled);
		this.emailField.setEnabled(enabled);
		this.passwordField.setEnabled(enabled);
	}

	/**
	 * Reads the credentials again from the fields, which were disabled during the request and so
	 * still hold the values that were sent. The user must already be in the local database after
	 * the download, and none found means a runtime exception.
	 */
	private void completeLogin() {
		String password = passwordField.getText().toString();
		String email = emailField.getText().toString();

		UserDao userDao = DataManager.getInstance().getDaoSession().getUserDao();
		User user = null;

		// look up the user by email
		List<User> users = userDao
				.queryBuilder().where(
						UserDao.Properties.Email.eq(email)).list();
		// If several users share the email, the first one in query order is used.
		if (users.size() > 0) {
			user = users.get(0);
		}

		if (user == null) {
			throw new RuntimeException("Logged in but no user available.");
		}

		// Credentials are stored only after a user was found, so the exception above leaves
		// nothing saved by this step.
		SiaraApplication.getInstance().login(email, password);

		// Writes the same user back; insertOrReplace replaces a row with the same key instead of
		// adding a second one.
		DataManager.getInstance().getDaoSession().getUserDao().insertOrReplace(
				user);

		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
		// Runs after finish, so the form is re-enabled on a screen that is already closing.
		hideProgress();
	}

	/**
	 * Show dialog to the user to perform reset password.
	 */
	private void showPasswordResetDialog() {
		// OK goes to PasswordResetDialogListener. The negative button has a null listener, so it
		// only dismisses the dialog.
		new AlertDialog.Builder(this).setIcon(
				android.R.drawable.ic_dialog_alert).setTitle(
				R.string.password_reset_title).setMessage(
				R.string.password_reset_msg).setPositiveButton(
				android.R.string.ok, new PasswordResetDialogListener(this)).setNegativeButton(
				android.R.string.no, null).show();
	}
}
