/*
 * Opens MyInfoEditActivity from the My info tab with the helpers inherited from Flows: signUp,
 * openFromMyInfo, type, pickCountry, launch and await. Saving finishes the screen and marks the
 * user modified, and the later sync's PUT is looked for in the StandIn log. An empty required
 * field blocks the save, and with the stored account cleared the edit menu starts nothing.
 */
package com.siemens.siara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.siemens.siara.R;
import com.siemens.siara.SiaraApplication;
import com.siemens.siara.StandIn;
import com.siemens.siara.model.User;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** My info tab → edit, for a newly registered user, against the stand-in. */
public class MyInfoEditTest extends Flows {

	@Test
	public void savedEditIsPutByTheNextSync() throws Exception {
		MyInfoEditActivity edit = (MyInfoEditActivity) openFromMyInfo(
				signUp("edit" + System.nanoTime() + "@example.com"), R.id.action_myinfo_edit).get();
		type(edit, R.id.edit_city, "Hamburg");
		// The country is picked by typing "aus", and the user stores "austria" in lower case.
		pickCountry(edit, "aus");
		shadowOf(edit).clickMenuItem(R.id.action_myinfo_edit_save);
		assertTrue(edit.isFinishing());
		User user = SiaraApplication.getInstance().getCurrentUser();
		assertEquals("austria", user.getCountry());
		assertTrue(user.isModified());
		// the sync timer runs every 5 s while a screen is in front
		await(() -> !SiaraApplication.getInstance().getCurrentUser().isModified());
		// The expected line as StandIn writes it: method, host and path, then the status.
		String put = "PUT portal.example/api/v1/users/" + user.getId() + " -> 200";
		assertTrue(Files.readAllLines(Paths.get("target/stand-in.log")).contains(put));
	}

	@Test
	public void emptyRequiredFieldIsRefusedWithItsMessage() throws Exception {
		MyInfoEditActivity edit = (MyInfoEditActivity) openFromMyInfo(
				signUp("noedit" + System.nanoTime() + "@example.com"), R.id.action_myinfo_edit).get();
		type(edit, R.id.edit_firstName, "");
		shadowOf(edit).clickMenuItem(R.id.action_myinfo_edit_save);
		// Refused: the field shows the error, the screen stays open, and the user is not flagged
		// modified.
		assertEquals("This field is required.", String.valueOf(((EditText) edit.findViewById(R.id.edit_firstName)).getError()));
		assertFalse(edit.isFinishing());
		assertFalse(SiaraApplication.getInstance().getCurrentUser().isModified());
	}

	@Test
	public void editWithNoCurrentUserOpensNothing() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.email, StandIn.EMAIL, R.id.password, StandIn.PASSWORD);
		login.loginButton.performClick();
		ActivityController<?> main = launch(await(() -> shadowOf(login).getNextStartedActivity()));
		main.get().getActionBar().selectTab(main.get().getActionBar().getTabAt(2));
		// Lets the tab switch and its loading finish before the credentials are cleared.
		shadowOf(Looper.getMainLooper()).idle();
		// The stored account goes while the screen is away; on return the tab shows no user.
		SiaraApplication.getInstance().clearCredentials();
		main.pause().resume();
		assertEquals("", ((TextView) main.get().findViewById(R.id.myinfo_name)).getText().toString());
		// No current user, so clicking the edit item must start no activity.
		shadowOf(main.get()).clickMenuItem(R.id.action_myinfo_edit);
		assertNull(shadowOf(main.get()).getNextStartedActivity());
	}
}
