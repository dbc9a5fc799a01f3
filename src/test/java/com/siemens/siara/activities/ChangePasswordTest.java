/*
 * Registers a new user through Flows, opens the change-password screen from the my info tab, and
 * checks the new password against the server and the stored account. Flows supplies the runner,
 * starts the server process and performs each user step.
 */
package com.siemens.siara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;

import com.siemens.siara.R;
import com.siemens.siara.SiaraApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** My info tab → change password, for a newly registered user, against the stand-in. */
public class ChangePasswordTest extends Flows {

	@Test
	public void newPasswordIsPutStoredAndLogsIn() throws Exception {
		// nanoTime gives each run its own address to register.
		String email = "pw" + System.nanoTime() + "@example.com";
		MainActivity main = signUp(email);
		ChangePasswordActivity screen = (ChangePasswordActivity) openFromMyInfo(main, R.id.action_myinfo_changepassword).get();
		// The old password is the one Flows registered with.
		type(screen, R.id.old_password, PASSWORD, R.id.new_password, "Changed42", R.id.new_password_confirm, "Changed42");
		screen.findViewById(R.id.change_password_button).performClick();
		AlertDialog done = await(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(screen.getString(R.string.password_changed_title), shadowOf(done).getTitle().toString());
		// The stored account holds the new password by the time the success dialog shows.
		assertEquals("Changed42", SiaraApplication.getInstance().getStoredAccount().getPassword());
		ok(done);
		assertTrue(screen.isFinishing());
		// Logging out and back in with the new password shows the server took it.
		shadowOf(main).clickMenuItem(R.id.action_myinfo_logout);
		logIn(email, "Changed42");
		assertEquals(email, SiaraApplication.getInstance().getStoredAccount().getEmail());
	}

	@Test
	public void wrongOldOrWeakNewPasswordIsRefusedLocally() throws Exception {
		ChangePasswordActivity screen = (ChangePasswordActivity) openFromMyInfo(
				signUp("nopw" + System.nanoTime() + "@example.com"), R.id.action_myinfo_changepassword).get();
		// The error is read straight after the click without waiting, so a wrong old password is
		// refused on the screen itself.
		type(screen, R.id.old_password, "Wrong123", R.id.new_password, "Changed42", R.id.new_password_confirm, "Changed42");
		screen.findViewById(R.id.change_password_button).performClick();
		assertEquals(screen.getString(R.string.password_change_old_password_error), error(screen, R.id.old_password));
		// An all-lowercase new password is refused even with the right old one.
		type(screen, R.id.old_password, PASSWORD, R.id.new_password, "changed42", R.id.new_password_confirm, "changed42");
		screen.findViewById(R.id.change_password_button).performClick();
		assertEquals(screen.getString(R.string.passwordRequirements), error(screen, R.id.new_password));
		// ok resets the dialog record during sign-up, so null here means that neither attempt
		// opened a dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(PASSWORD, SiaraApplication.getInstance().getStoredAccount().getPassword());
	}

	private static String error(ChangePasswordActivity screen, int field) {
		return String.valueOf(((EditText) screen.findViewById(field)).getError());
	}
}
