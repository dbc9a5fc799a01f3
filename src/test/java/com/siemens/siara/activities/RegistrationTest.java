/*
 * Three tests drive the registration screens through the Flows helpers: a submitted form, a full
 * sign-up through login, and an invalid form fixed one rule at a time. System.nanoTime gives each
 * run a fresh email address.
 */
package com.siemens.siara.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.siemens.siara.R;
import com.siemens.siara.SiaraApplication;
import com.siemens.siara.StandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Register and confirm from the login screen, against the stand-in. */
public class RegistrationTest extends Flows {

	@Test
	public void registerPostsTheFormAndOpensTheConfirmScreen() throws Exception {
		String email = "reg" + System.nanoTime() + "@example.com";
		RegisterActivity form = register(email);
		// StandIn recorded an activation key for this address, eight digits long.
		assertTrue(StandIn.activationKey(email).matches("\\d{8}"));
		// register has already answered the sent-code dialog, so the next screen started for
		// result is the confirm screen, given the address as its email extra.
		Intent confirm = shadowOf(form).getNextStartedActivityForResult().intent;
		assertEquals(ConfirmRegistrationActivity.class.getName(), confirm.getComponent().getClassName());
		assertEquals(email, confirm.getStringExtra("email"));
	}

	@Test
	public void confirmingWithTheIssuedKeyLetsTheNewUserLogIn() throws Exception {
		String email = "conf" + System.nanoTime() + "@example.com";
		signUp(email);
		// getEmail gives the stored username, so the login stored this account.
		assertEquals(email, SiaraApplication.getInstance().getStoredAccount().getEmail());
		// Germany is stored as the lowercase value, not the label the field showed.
		assertEquals("germany", SiaraApplication.getInstance().getCurrentUser().getCountry());
	}

	@Test
	public void eachRuleShowsItsMessageOnItsFieldAndTermsMustBeAccepted() {
		RegisterActivity form = openForm();
		// These texts are present but wrong, so the email and password rules fail on form, not on
		// emptiness.
		type(form, R.id.edit_eMail, "ada", R.id.edit_password, "abcdefgh");
		// Each row holds a field id, the message it should show and a passing value; each click
		// must put the message on that field before the value fixes it.
		Object[][] rules = {{R.id.edit_firstName, R.string.user_wrong_first_name, "Ada"},
				{R.id.edit_lastName, R.string.user_wrong_last_name, "Lovelace"},
				{R.id.edit_country, R.string.user_wrong_country, "Germany"},
				{R.id.edit_eMail, R.string.user_wrong_email, "ada@example.com"},
				{R.id.edit_password, R.string.passwordRequirements, PASSWORD},
				{R.id.edit_city, R.string.user_wrong_city, "Berlin"},
				{R.id.edit_streetName, R.string.user_wrong_street_name, "Main Street"},
				{R.id.edit_streetNumber, R.string.user_wrong_street_number, "1"},
				{R.id.edit_postalCode, R.string.user_wrong_postal_code, "10115"},
				{R.id.edit_company, R.string.user_wrong_company, "ACME"},
				{R.id.edit_phone, R.string.user_wrong_phone, "030 1234"}};
		for (Object[] rule : rules) {
			form.findViewById(R.id.finishRegistration).performClick();
			EditText field = form.findViewById((Integer) rule[0]);
			assertEquals(form.getString((Integer) rule[1]), String.valueOf(field.getError()));
			field.setText((String) rule[2]);
		}
		// With every field valid, only the unaccepted terms block the submit: a toast appears, and
		// no sent-code dialog.
		form.findViewById(R.id.finishRegistration).performClick();
		assertEquals(form.getString(R.string.acceptTermsAndConditions), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
