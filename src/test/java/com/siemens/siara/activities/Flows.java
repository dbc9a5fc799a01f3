package com.siemens.siara.activities;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;

import com.siemens.siara.R;
import com.siemens.siara.StandIn;

import java.util.function.Supplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Steps a user takes from the login screen, against the stand-in, for the tests of the account screens. */
@RunWith(com.siemens.siara.SiaraTestRunner.class)
public abstract class Flows {
	static final String PASSWORD = "Abcdefg1";
	static final String ACCEPT = "file:///android_asset/action/acceptedTOS/";

	@BeforeClass
	public static void startStandIn() {
		StandIn.start();
	}

	/** Login screen → register button → the form. */
	static RegisterActivity openForm() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.registerButton.performClick();
		return (RegisterActivity) launch(shadowOf(login).getNextStartedActivity()).get();
	}

	/** Fills the form, picks the country by search, accepts the terms, submits and answers the sent-code dialog. */
	static RegisterActivity register(String email) throws Exception {
		RegisterActivity form = openForm();
		type(form, R.id.edit_firstName, "Ada", R.id.edit_lastName, "Lovelace", R.id.edit_eMail, email,
				R.id.edit_password, PASSWORD, R.id.edit_streetName, "Main Street", R.id.edit_streetNumber, "1",
				R.id.edit_postalCode, "10115", R.id.edit_city, "Berlin", R.id.edit_company, "ACME",
				R.id.edit_phone, "030 1234");
		pickCountry(form, "ger");
		assertEquals("Germany", ((EditText) form.findViewById(R.id.edit_country)).getText().toString());

		form.findViewById(R.id.register_view_terms).performClick();
		Activity terms = launchForResult(form).get();
		WebView page = terms.findViewById(R.id.web_view);
		assertEquals("file:///android_asset/terms_privacy.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(new String(terms.getAssets().open("terms_privacy.html").readAllBytes()).contains(ACCEPT));
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, ACCEPT);
		answer(form, terms);

		form.findViewById(R.id.finishRegistration).performClick();
		AlertDialog sent = await(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(form.getString(R.string.registration_activation_code_sent), shadowOf(sent).getMessage().toString());
		ok(sent);
		return form;
	}

	/** Registers, confirms with the key the stand-in issued and logs in; returns the main screen. */
	static MainActivity signUp(String email) throws Exception {
		RegisterActivity form = register(email);
		ActivityController<?> confirm = launchForResult(form);
		type(confirm.get(), R.id.edit_activationCode, StandIn.activationKey(email));
		confirm.get().findViewById(R.id.confirm_activity_finishRegistration).performClick();
		await(confirm.get()::isFinishing);
		confirm.pause().stop().destroy();
		answer(form, confirm.get());
		AlertDialog done = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(form.getString(R.string.registration_succeeded), shadowOf(done).getMessage().toString());
		ok(done);
		assertTrue(form.isFinishing());
		return logIn(email, PASSWORD);
	}

	/** Main screen → my info tab → its menu item; the screen it starts. */
	static ActivityController<?> openFromMyInfo(MainActivity main, int item) {
		main.getActionBar().selectTab(main.getActionBar().getTabAt(2));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(main).clickMenuItem(item);
		return launch(shadowOf(main).getNextStartedActivity());
	}

	/** The country field's focus opens the picker; the search leaves one row, which is picked. */
	static void pickCountry(Activity screen, String search) throws Exception {
		screen.findViewById(R.id.edit_country).requestFocus();
		ValueSelectionActivity picker = (ValueSelectionActivity) launchForResult(screen).get();
		((EditText) picker.findViewById(R.id.search_box)).setText(search);
		await(() -> picker.getListAdapter().getCount() == 1);
		picker.getListView().performItemClick(null, 0, 0);
		answer(screen, picker);
	}

	static MainActivity logIn(String email, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.email, email, R.id.password, password);
		shadowOf(login).clearNextStartedActivities();
		login.loginButton.performClick();
		return (MainActivity) launch(await(() -> shadowOf(login).getNextStartedActivity())).get();
	}

	/** Presses OK (the dialog hands the click on through the main looper); later dialogs are the latest. */
	static void ok(AlertDialog dialog) {
		dialog.getButton(BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.reset();
	}

	static void type(Activity activity, Object... idsAndTexts) {
		for (int i = 0; i < idsAndTexts.length; i += 2) {
			((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
		}
	}

	static ActivityController<?> launch(Intent intent) {
		try {
			return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static ActivityController<?> launchForResult(Activity caller) {
		return launch(shadowOf(caller).getNextStartedActivityForResult().intent);
	}

	/** Hands the finished screen's result back to the screen that started it, as the framework does. */
	static void answer(Activity caller, Activity finished) {
		assertTrue(finished.isFinishing());
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** Idles the main looper until the condition gives a value, for up to 30 s of background HTTP. */
	static <T> T await(Supplier<T> condition) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(50)) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.get();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
		}
		throw new AssertionError("timed out");
	}
}
