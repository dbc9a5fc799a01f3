/*
 * Edits the logged-in user's account details in a form and saves them. onCreateView fills the
 * fields from the current user. The save menu item runs a Saripaar validation, and its success
 * callback copies the fields back into the user, persists it through DataManager and finishes the
 * activity with RESULT_OK. The country is kept as a code in countryCode. It is chosen in a
 * separate selection activity that CountryFocusListener starts and that returns to
 * onActivityResult, while the field itself shows only the localized name.
 */
package com.siemens.siara.asset;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.siemens.imc.ui.font.FontCache;
import com.siemens.siara.R;
import com.siemens.siara.SiaraApplication;
import com.siemens.siara.logging.ResourceUtils;
import com.siemens.siara.model.DataManager;
import com.siemens.siara.model.User;

/**
 * Fragment that lets the user edit information about his or her account.
 */
public class MyInfoEditFragment extends Fragment implements Validator.ValidationListener {

    /**
     * The application's current user, loaded in onCreate; onValidationSucceeded changes and saves
     * this same object.
     */
    private User user;

    /**
     * The country code that gets saved; the country field only shows its localized name from
     * ResourceUtils.
     */
    private String countryCode;

    /**
     * The order values set the sequence in which the validator checks the required fields;
     * salutation and state carry no rule and may stay empty.
     */
    @Required(order = 1)
    private EditText firstNameField;

    @Required(order = 2)
    private EditText lastNameField;

    @Required(order = 3)
    private AutoCompleteTextView countryField;

    @Required(order = 9)
    private EditText cityField;

    @Required(order = 10)
    private EditText streetNameField;

    @Required(order = 11)
    private EditText streetNumberField;

    @Required(order = 12)
    private EditText postalCodeField;

    private EditText stateField;

    @Required(order = 14)
    private EditText companyField;

    @Required(order = 15)
    private EditText phoneField;

    private EditText salutationField;

    private Validator validator;

    public MyInfoEditFragment() {
    }


    /**
     * Create a new user information fragment with edit input elements.
     *
     * @param userId The id of the user that will be edited.
     * @return New instance of this fragment.
     */
    public static MyInfoEditFragment newInstance(Long userId) {
        MyInfoEditFragment fragment = new MyInfoEditFragment();
        Bundle args = new Bundle();
        args.putLong("user_id", userId);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for onCreateOptionsMenu, which adds the save item.
        setHasOptionsMenu(true);
        user = SiaraApplication.getInstance().getCurrentUser();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_myinfo_edit, container, false);
        // The validator reads the @Required annotations on this fragment's fields and reports back
        // to the callbacks below.
        validator = new Validator(this);
        validator.setValidationListener(this);

        countryField = (AutoCompleteTextView) view.findViewById(R.id.edit_country);
        countryField.setTypeface(FontCache.getRomanTypeface(getActivity().getApplicationContext()));

        // A threshold of 1 lets suggestions appear after the first typed character.
        countryField.setThreshold(1);

        // The country list goes to CountryFocusListener, which opens the selection activity with
        // it under request code 1 when the field gains focus.
        String[] countries = getResources().getStringArray(R.array.countries);
        countryField.setOnFocusChangeListener(new CountryFocusListener(this, countries));
        // The touch listener keeps the keyboard hidden while still letting the tap focus the
        // field.
        countryField.setOnTouchListener(new CountryTouchListener(this));

        salutationField = (EditText) view.findViewById(R.id.edit_salutation);
        salutationField.setTypeface(FontCache.getRomanTypeface(getActivity()
                .getApplicationContext()));
        firstNameField = (EditText) view.findViewById(R.id.edit_firstName);
        firstNameField.setTypeface(FontCache.getRomanTypeface(getActivity().getApplicationContext()));
        lastNameField = (EditText) view.findViewById(R.id.edit_lastName);
        lastNameField.setTypeface(FontCache.getRomanTypeface(getActivity().getApplicationContext()));
        streetNameField = (EditText) view.findViewById(R.id.edit_streetName);
        streetNameField.setTypeface(FontCache.getRomanTypeface(getActivity().getApplicationContext()));
        streetNumberField = (EditText) view.findViewById(R.id.edit_streetNumber);
        streetNumberField.setTypeface(FontCache.getRomanTypeface(getActivity().getApplicationContext()));
        postalCodeField = (EditText) view.findViewById(R.id.edit_postalCode);
        postalCodeField.setTypeface(FontCache.getRomanTypeface(getActivity().getApplicationContext()));
        phoneField = (EditText) view.findViewById(R.id.edit_phone);
        phoneField.setTypeface(FontCache.getRomanTypeface(getActivity().getApplicationContext()));
        stateField = (EditText) view.findViewById(R.id.edit_state);
        stateField.setTypeface(FontCache.getRomanTypeface(getActivity().getApplicationContext()));
        companyField = (EditText) view.findViewById(R.id.edit_company);
        companyField.setTypeface(FontCache.getRomanTypeface(getActivity().getApplicationContext()));
        cityField = (EditText) view.findViewById(R.id.edit_city);

        cityField.setTypeface(FontCache.getRomanTypeface(getActivity().getApplicationContext()));
        // Fields are filled from the stored user, so an untouched form saves the same values back.
        salutationField.setText(user.getSalutation());
        firstNameField.setText(user.getFirstName());
        lastNameField.setText(user.getLastName());
        streetNameField.setText(user.getStreetName());
        streetNumberField.setText(user.getStreetNumber());
        postalCodeField.setText(user.getPostalCode());

        phoneField.setText(user.getPhone());
        stateField.setText(user.getState());
        companyField.setText(user.getCompany());
        cityField.setText(user.getCity());
        countryCode = user.getCountry();
        // The field shows the readable name for the code, and the code itself is kept aside in
        // countryCode for saving.
        countryField.setText(ResourceUtils.getResourceString(getActivity(), countryCode));

        return view;

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.myinfo_edit_menu, menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 1 is the one CountryFocusListener uses for the country selection.
            case 1:
                // Only a confirmed pick changes the country; a cancelled selection leaves the
                // previous code and text in place.
                if (resultCode == Activity.RESULT_OK) {
                    countryCode = data.getStringExtra("selectedValue");
                    countryField.setText(ResourceUtils.getResourceString(getActivity(), countryCode));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The save item only calls validator.validate(). The user is written in onValidationSucceeded() below.
        if (item.getItemId() == R.id.action_myinfo_edit_save) {
            this.validateForm();
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Start form validation.
     */
    private void validateForm() {
        // The validator answers through onValidationSucceeded or onValidationFailed.
        validator.validate();
    }

    @Override
    public void onValidationSucceeded() {

        // Values are read as typed, without trimming.
        String salutation = salutationField.getText().toString();
        String firstName = firstNameField.getText().toString();
        String lastName = lastNameField.getText().toString();
        String streetName = streetNameField.getText().toString();
        String streetNumber = streetNumberField.getText().toString();
        String postalCode = postalCodeField.getText().toString();
        String phone = phoneField.getText().toString();

        String state = stateField.getText().toString();
        String company = companyField.getText().toString();
        String city = cityField.getText().toString();

        // Saving this form also marks the terms of service as accepted.
        user.setAcceptedTOS(true);
        user.setCity(city);
        user.setCompany(company);
        user.setState(state);
        user.setFirstName(firstName);
        user.setLastName(lastName);
        user.setSalutation(salutation);
        // The country comes from countryCode, not from the field's displayed text.
        user.setCountry(countryCode);
        user.setStreetName(streetName);
        user.setStreetNumber(streetNumber);
        user.setPhone(phone);
        user.setPostalCode(postalCode);

        // The user is saved first, and the activity then closes with RESULT_OK for its caller.
        DataManager.getInstance().updateEntity(user);
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();


    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failureReason) {
        // The failure message comes from the rule that failed for this view.
        String message = failureReason.getFailureMessage();
        // The country field is an AutoCompleteTextView and so also an EditText; every annotated
        // field takes this branch and gets an inline error.
        if (failedView instanceof EditText) {
            failedView.requestFocus();
            ((EditText) failedView).setError(message);
        } else {
            // A toast is the fallback for views that cannot show an inline error.
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

}
