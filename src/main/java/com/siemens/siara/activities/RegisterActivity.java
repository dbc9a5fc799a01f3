/*
 * Runs a registration form that validates its annotated fields on submit and then posts the new
 * user as JSON. validate reports through onValidationSucceeded or onValidationFailed. Success also
 * needs the hidden terms switch to be checked, which only the terms page result can do. A valid
 * form is copied into a User, turned into JSON with the sync manager's Gson, and posted with this
 * activity as the transfer callback. Its onSuccess and onFailure show dialogs. Results arrive with
 * request code 1 for the country, 2 for a confirmed registration and 3 for the terms page.
 */
package com.siemens.siara.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.Toast;

import com.siemens.imc.ui.ViewFonts;
import com.siemens.imc.ui.font.FontCache;
import com.siemens.siara.R;
import com.siemens.siara.logging.ResourceUtils;
import com.siemens.siara.model.ErrorMessage;
import com.siemens.siara.model.User;
import com.siemens.siara.sync.SyncManager;
import com.siemens.siara.sync.TransferCallback;

/**
 * Registration form. Annotated fields are checked by the validator, and the two ValidationListener overrides
 * below handle the outcome.
 */
public class RegisterActivity extends BaseActivity implements
		com.mobsandgeeks.saripaar.Validator.ValidationListener, TransferCallback {

	/**
	 * Salutation and state carry no validation annotations, so either may be left empty.
	 */
	private EditText salutationField;

	@com.mobsandgeeks.saripaar.annotation.Required(messageResId = R.string.user_wrong_first_name, order = 1)
	private EditText firstNameField;

	@com.mobsandgeeks.saripaar.annotation.Required(messageResId = R.string.user_wrong_last_name, order = 2)
	private EditText lastNameField;

	@com.mobsandgeeks.saripaar.annotation.Required(messageResId = R.string.user_wrong_country, order = 3)
	private AutoCompleteTextView countryField;
	/**
	 * Set only from the country picker result and stored in the User in place of the field's text.
	 * It stays null if that result never arrived.
	 */
	private String selectedCountry;

	/**
	 * Required runs at order 4, before the email format check at order 5.
	 */
	@com.mobsandgeeks.saripaar.annotation.Email(messageResId = R.string.user_wrong_email, order = 5)
	@com.mobsandgeeks.saripaar.annotation.Required(order = 4)
	private EditText emailField;

	/**
	 * Besides the password annotation, the value needs at least 8 characters and must match a
	 * pattern requiring one lowercase letter, one uppercase letter and one digit. Example:
	 * "Abcdefg1" passes all of these, while "abcdefg1" fails the pattern.
	 */
	@com.mobsandgeeks.saripaar.annotation.TextRule(minLength = 8, messageResId = R.string.passwordRequirements, order = 7)
	@com.mobsandgeeks.saripaar.annotation.Password(messageResId = R.string.passwordRequirements, order = 6)
	@com.mobsandgeeks.saripaar.annotation.Regex(pattern = "^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d).+$", messageResId = R.string.passwordRequirements, order = 8)
	private EditText passwordField;

	@com.mobsandgeeks.saripaar.annotation.Required(messageResId = R.string.user_wrong_city, order = 9)
	private EditText cityField;

	@com.mobsandgeeks.saripaar.annotation.Required(messageResId = R.string.user_wrong_street_name, order = 10)
	private EditText streetNameField;

	@com.mobsandgeeks.saripaar.annotation.Required(messageResId = R.string.user_wrong_street_number, order = 11)
	private EditText streetNumberField;

	@com.mobsandgeeks.saripaar.annotation.Required(messageResId = R.string.user_wrong_postal_code, order = 12)
	private EditText postalCodeField;

	private EditText stateField;

	@com.mobsandgeeks.saripaar.annotation.Required(messageResId = R.string.user_wrong_company, order = 14)
	private EditText companyField;

	@com.mobsandgeeks.saripaar.annotation.Required(messageResId = R.string.user_wrong_phone, order = 15)
	private EditText phoneField;

	@com.mobsandgeeks.saripaar.annotation.Checked(messageResId = R.string.acceptTermsAndConditions, order = 16)
	private Switch acceptTermsSwitch;

	/**
	 * Built in onCreate from this activity's annotated fields, with this activity as its listener.
	 */
	private com.mobsandgeeks.saripaar.Validator validator;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView. They make the
		// setProgressBarVisibility calls below work.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_PROGRESS);

		setContentView(R.layout.activity_register);

		applyTitle(getResources().getString(R.string.title_activity_register));

		// Create validator
		this.validator = new com.mobsandgeeks.saripaar.Validator(this);
		this.validator.setValidationListener(this);

		// set up list of possible countries
		this.countryField = (AutoCompleteTextView) findViewById(R.id.edit_country);
		this.countryField.setThreshold(1); // Start working from first character

		final String[] countries = getResources().getStringArray(
				R.array.countries);
		this.countryField
				.setOnFocusChangeListener(new RegisterFieldFocusListener(this, countries));
		this.countryField.setOnTouchListener(new KeyboardHideTouchListener(this));

		// lookup fields
		this.salutationField = (EditText) findViewById(R.id.edit_salutation);
		this.emailField = (EditText) findViewById(R.id.edit_eMail);
		this.firstNameField = (EditText) findViewById(R.id.edit_firstName);
		this.lastNameField = (EditText) findViewById(R.id.edit_lastName);
		this.passwordField = (EditText) findViewById(R.id.edit_password);
		this.streetNameField = (EditText) findViewById(R.id.edit_streetName);
		this.streetNumberField = (EditText) findViewById(R.id.edit_streetNumber);
		this.postalCodeField = (EditText) findViewById(R.id.edit_postalCode);
		this.phoneField = (EditText) findViewById(R.id.edit_phone);
		this.stateField = (EditText) findViewById(R.id.edit_state);
		this.companyField = (EditText) findViewById(R.id.edit_company);
		this.cityField = (EditText) findViewById(R.id.edit_city);
		this.acceptTermsSwitch = (Switch) findViewById(R.id.switch_acceptTOS);
		// Never shown to the user; only the terms page result at request code 3 checks it.
		this.acceptTermsSwitch.setVisibility(View.GONE);

		// style label for TOS
		final Button acceptTermsButton = (Button) findViewById(R.id.register_view_terms);
		ViewFonts.applyTypefaceToView(acceptTermsButton, FontCache
				.getRomanTypeface(getApplicationContext()));
		// ORs subpixel rendering into the button's current paint flags, keeping those already set.
		acceptTermsButton.setPaintFlags(acceptTermsButton.getPaintFlags()
				| Paint.SUBPIXEL_TEXT_FLAG);

		// register callback for accept terms button click
		acceptTermsButton
				.setOnClickListener(new RegisterTermsClickListener(this));

		final Button submitButton = (Button) findViewById(R.id.finishRegistration);
		ViewFonts.applyTypefaceToView(submitButton, FontCache
				.getAccentTypeface(getApplicationContext()));
		submitButton.setPaintFlags(submitButton.getPaintFlags()
				| Paint.SUBPIXEL_TEXT_FLAG);

		// register callback for submit button click
		submitButton
				.setOnClickListener(new RegisterValidateClickListener(this));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// countries selection result
			if (resultCode == RESULT_OK) {
				// The field shows the string ResourceUtils derives from this value, while the raw
				// value is kept for the User.
				this.selectedCountry = data.getStringExtra("selectedValue");
				((AutoCompleteTextView) findViewById(R.id.edit_country))
						.setText(ResourceUtils.getResourceString(this,
								this.selectedCountry));
			}
			break;
		case 2:
			// action performed when user confirmed successful registration
			if (resultCode == RESULT_OK) {
				// show confirmation AlertDialog
				new AlertDialog.Builder(this)
						.setMessage(R.string.registration_succeeded)
						.setPositiveButton(android.R.string.ok,
								new RegisterFinishListener(this))
						.setIcon(android.R.drawable.ic_dialog_alert).show();
			}
			break;

		case 3:
			// terms of activity result
			final String link = data != null ? data
					.getStringExtra("result_link_action") : null;
			// Only RESULT_OK with exactly the acceptance link checks the switch. Any other result
			// leaves it as it was, so an earlier acceptance is not undone.
			if ((resultCode == RESULT_OK)
					&& (null != link)
					&& link.equals("file:///android_asset/action/acceptedTOS/")) {
				this.acceptTermsSwitch.setChecked(true);
			}
			break;
		}
	}

	/**
	 * The outcome comes through onValidationSucceeded or onValidationFailed, not as a return
	 * value.
	 */
	public void validate() {
		this.validator.validate();
	}

	/**
	 * Opens the Terms & Conditions view.
	 */
	public void openTermsAndConditions() {
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("web_page_url",
				"file:///android_asset/terms_privacy.html");
		intent.putExtra("web_page_title", getResources().getString(
				R.string.terms_and_conditions));
		// provide information to result intent how this web page has been called
		intent.putExtra("request_link_action", "YES");
		// Request code 3 routes the result to the terms case in onActivityResult.
		startActivityForResult(intent, 3);
	}

	// validation succeeded -> submit the registration
	@Override
	public void onValidationSucceeded() {
		// The hidden terms switch is skipped by the validator, so its message is shown here.
		if (this.acceptTermsSwitch.isChecked()) {

			// register new user
			final String salutationStr = this.salutationField.getText()
					.toString();
			final String emailStr = this.emailField.getText().toString();
			final String firstNameStr = this.firstNameField.getText().toString();
			final String lastNameStr = this.lastNameField.getText().toString();
			final String passwordStr = this.passwordField.getText().toString();
			final String streetNameStr = this.streetNameField.getText()
					.toString();
			final String streetNumberStr = this.streetNumberField.getText()
					.toString();
			final String postalCodeStr = this.postalCodeField.getText()
					.toString();
			final String phoneStr = this.phoneField.getText().toString();
			final String stateStr = this.stateField.getText().toString();
			final String companyStr = this.companyField.getText().toString();
			final String cityStr = this.cityField.getText().toString();

			final User user = new User();
			// Set to true directly, because this branch runs only when the switch is checked.
			user.setAcceptedTOS(true);
			user.setCity(cityStr);
			user.setCompany(companyStr);
			user.setState(stateStr);
			user.setFirstName(firstNameStr);
			user.setLastName(lastNameStr);
			user.setSalutation(salutationStr);
			// The country comes from the picker result, not from the text typed into the field.
			user.setCountry(this.selectedCountry);
			user.setEmail(emailStr);
			user.setStreetName(streetNameStr);
			user.setStreetNumber(streetNumberStr);
			user.setPhone(phoneStr);
			user.setPostalCode(postalCodeStr);
			user.setPassword(passwordStr);

			// Allowed by the progress window features requested in onCreate.
			setProgressBarVisibility(true);

			final SyncManager mgr = SyncManager.getInstance();
			// Credentials are placed on the shared sync manager before the post is sent.
			mgr.setCredentials(emailStr, passwordStr);
			// The whole User, password included, is turned into JSON with the manager's Gson.
			final String json = mgr.getGson().toJson(user);
			mgr.postJson(json, "https://portal.example/register/request", this);
		} else {
			Toast.makeText(this, R.string.acceptTermsAndConditions, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onSuccess() {
		setProgressBarVisibility(false);
		// The email is read again from its view and handed to the confirmation listener of the
		// dialog.
		String email = ((EditText) findViewById(R.id.edit_eMail)).getText()
				.toString();

		// show confirmation AlertDialog
		new AlertDialog.Builder(this).setMessage(
				R.string.registration_activation_code_sent).setPositiveButton(
				android.R.string.ok, new ConfirmationNavigationListener(this, email)).setIcon(
				android.R.drawable.ic_dialog_alert).show();
	}

	@Override
	public void onFailure(ErrorMessage message) {
		// Hides the window progress shown before the post, then reports the error through
		// RegisterCancelListener.
		setProgressBarVisibility(false);
		// show error AlertDialog
		new AlertDialog.Builder(this).setTitle(R.string.error).setMessage(
				message.getLocalizedMessage()).setPositiveButton(
				android.R.string.ok, new RegisterCancelListener(this)).setIcon(android.R.drawable.ic_dialog_alert).show();
	}

	// validation failed -> show the rule's message on the failed view
	@Override
	public void onValidationFailed(View failedView, com.mobsandgeeks.saripaar.Rule<?> failedRule) {
		// The message comes from the first rule that failed, following the order values on the
		// annotations.
		final String message = failedRule.getFailureMessage();

		// EditText failures show inline, with focus moved to the field. Other views fall back to a
		// toast.
		if (failedView instanceof EditText) {
			// Moving focus to the field first brings it into view before the inline error is set.
			failedView.requestFocus();
			((EditText) failedView).setError(message);
		} else {
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
		}
	}
}
