/*
 * Checks the login screen against the server process StandIn starts: the form's look, a login with
 * the known account, a refused password, the password-reset request, and the shortcut taken when
 * an account is already stored. SiaraTestRunner gives each test a fresh application, so no account
 * carries over from the previous test. Requests run in the background, so the tests read their
 * outcomes through Flows.await, which idles the main looper until a value appears.
 */
package com.siemens.siara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.siemens.siara.activities.Flows.await;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.siemens.imc.ui.font.FontCache;
import com.siemens.siara.SiaraApplication;
import com.siemens.siara.SiaraTestRunner;
import com.siemens.siara.StandIn;
import com.siemens.siara.model.DataManager;


import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(SiaraTestRunner.class)
public class LoginActivityTest {

	@BeforeClass
	public static void startStandIn() {
		StandIn.start();
	}

	private static LoginActivity start() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	/**
	 * This helper only submits the form; callers wait for the outcome because the request runs in
	 * the background.
	 */
	private static LoginActivity logIn(String password) {
		LoginActivity activity = start();
		activity.emailField.setText(StandIn.EMAIL);
		activity.passwordField.setText(password);
		activity.loginButton.performClick();
		return activity;
	}

	@Test
	public void loginFormShowsWithItsFontsAndArt() {
		LoginActivity activity = start();
		assertEquals(View.VISIBLE, activity.emailField.getVisibility());
		assertEquals(View.VISIBLE, activity.passwordField.getVisibility());
		assertEquals(FontCache.getRomanTypeface(activity), activity.emailField.getTypeface());
		assertEquals(FontCache.getSlabTypeface(activity), activity.loginButton.getTypeface());
		assertEquals(com.siemens.siara.R.drawable.ic_logo, activity.getApplicationInfo().icon);
		// With no stored account, the screen starts nothing on its own.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void knownUserLogsInAndMainScreenStarts() throws Exception {
		LoginActivity activity = logIn(StandIn.PASSWORD);
		// A successful login starts the main screen and finishes the login screen; both the stored
		// account and the current user then carry the email.
		Intent started = await(() -> shadowOf(activity).getNextStartedActivity());
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertEquals(StandIn.EMAIL, SiaraApplication.getInstance().getStoredAccount().getEmail());
		assertEquals(StandIn.EMAIL, SiaraApplication.getInstance().getCurrentUser().getEmail());
	}

	@Test
	public void wrongPasswordShowsErrorDialogAndStoresNothing() throws Exception {
		// User rows are counted before the attempt, so a refused login must add none.
		long users = DataManager.getInstance().getDaoSession().getUserDao().count();
		LoginActivity activity = logIn("Wrong123");
		AlertDialog dialog = await(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("Error", shadowOf(dialog).getTitle().toString());
		assertEquals("Wrong email or password", shadowOf(dialog).getMessage().toString());
		// A refused login leaves no stored account.
		assertNull(SiaraApplication.getInstance().getStoredAccount());
		assertEquals(users, DataManager.getInstance().getDaoSession().getUserDao().count());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void forgotPasswordSendsTheResetAndTellsTheUser() throws Exception {
		LoginActivity activity = start();
		activity.emailField.setText(StandIn.EMAIL);
		activity.forgotPasswordButton.performClick();
		// Forgot password asks first, and OK sends the request.
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The confirm stays the latest dialog until the answer arrives, so the first other dialog
		// is the result.
		AlertDialog told = await(() -> ShadowAlertDialog.getLatestAlertDialog() != confirm
				? (AlertDialog) ShadowAlertDialog.getLatestAlertDialog() : null);
		// The message must contain the email the reset went to.
		assertEquals(activity.getString(com.siemens.siara.R.string.password_reset_sent, StandIn.EMAIL),
				shadowOf(told).getMessage().toString());
	}

	@Test
	public void storedAccountGoesStraightToMainScreen() {
		// Stores the account directly, without the form; the login screen then starts the main
		// screen during setup, so no await is needed.
		SiaraApplication.getInstance().login(StandIn.EMAIL, StandIn.PASSWORD);
		LoginActivity activity = start();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
