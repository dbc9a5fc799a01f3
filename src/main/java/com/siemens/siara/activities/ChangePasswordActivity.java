/*
 * Lets the signed-in user change their password. A Saripaar Validator checks the form, and on
 * success the new password is set on the current user, which is serialised with Gson and sent by
 * PUT to the user's URL. The activity is both the validation listener and the TransferCallback for
 * that request. The submitting flag blocks a second submit from the moment validation starts until
 * validation fails or the request ends in onSuccess or onFailure. On success, login is called with
 * the new password and a confirmation dialog is shown.
 */
package com.siemens.siara.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.mobsandgeeks.saripaar.Validator;
import com.siemens.imc.ui.ViewFonts;
import com.siemens.imc.ui.font.FontCache;
import com.siemens.siara.ApiUrls;
import com.siemens.siara.R;
import com.siemens.siara.SiaraApplication;
import com.siemens.siara.logging.Logger;
import com.siemens.siara.model.ErrorMessage;
import com.siemens.siara.model.User;
import com.siemens.siara.sync.SyncManager;
import com.siemens.siara.sync.TransferCallback;

public class ChangePasswordActivity extends BaseActivity implements Validator.ValidationListener, TransferCallback
{

    /**
     * True from submitForm until validation fails or the request completes, so repeated taps or
     * editor actions do not start a second validation or request.
     */
    private boolean submitting = false;

    @com.mobsandgeeks.saripaar.annotation.Password(order = 1, messageResId = R.string.passwordRequirements)
    @com.mobsandgeeks.saripaar.annotation.Regex(order = 3, pattern = "^(?=.*[a-z])(?=.*[A-Z])(?=.*\\d).+$", messageResId = R.string.passwordRequirements)
    @com.mobsandgeeks.saripaar.annotation.TextRule(order = 2, minLength = 8, messageResId = R.string.passwordRequirements)
    private EditText newPassword;

    @com.mobsandgeeks.saripaar.annotation.ConfirmPassword(order = 4)
    private EditText confirmPassword;

    private Validator validator;

    View progressView;
    View formView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        applyTitle(getResources().getString(R.string.title_activity_change_password));

        EditText oldPassword = (EditText)findViewById(R.id.old_password);

        newPassword = (EditText)findViewById(R.id.new_password);
        confirmPassword = (EditText)findViewById(R.id.new_password_confirm);
        confirmPassword.setOnEditorActionListener(new ChangePasswordEditorListener(this));

        Button changePasswordButton = (Button)findViewById(R.id.change_password_button);
        Button finishRegistrationButton = (Button) findViewById(R.id.confirm_activity_finishRegistration);
        Typeface tfBlack = FontCache.getBoldTypeface(getApplicationContext());
        ViewFonts.applyTypefaceToView(finishRegistrationButton, tfBlack);
        changePasswordButton.setOnClickListener(new ChangePasswordClickListener(this));

        formView = findViewById(R.id.change_password_form);
        progressView = findViewById(R.id.change_password_progress);

        validator = new Validator(this);
        validator.setValidationListener(this);

        // The old password field has no annotation; this custom rule compares it with the stored
        // account's password.
        validator.put(oldPassword, new OldPasswordRule());
    }

    /**
     * Does nothing while a submit is in progress; the result arrives later in
     * onValidationSucceeded or onValidationFailed.
     */
    final void submitForm() {

        if (!submitting)
        {
            submitting = true;
            validator.validate();
        }
    }

    @Override
    public void onValidationSucceeded()
    {
        showProgress(true);

        User user = SiaraApplication.getInstance().getCurrentUser();
        // The current user object is changed in place before the request is sent.
        user.setPassword(newPassword.getText().toString());

        String requestBody = SyncManager.getInstance().getGson().toJson(user);
        String url = ApiUrls.userUrl(user);
        Logger.debug("siara", "Start changing password of the current user.");

        SyncManager.getInstance().putJson(requestBody, url, this);
    }

    @Override
    public void onValidationFailed(View failedView, com.mobsandgeeks.saripaar.Rule<?> failedRule)
    {
        // The validator passes one failing view and rule. An EditText gets focus and an inline
        // error, and any other view gets a short toast.
        String message = failedRule.getFailureMessage();

        if (failedView instanceof EditText){
            failedView.requestFocus();
            ((EditText) failedView).setError(message);
        } else {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        // Re-enables submitting so the user can correct the input and try again.
        submitting = false;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public void showProgress(final boolean show)
    {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
        {
            // The fade length is the platform's short animation time. With show true the form
            // fades to alpha 0 and the progress view to 1, and the reverse when it is false.
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            formView.setVisibility(show ? View.GONE : View.VISIBLE);
            formView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new FormAnimatorListener(this, show));

            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            progressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new ProgressAnimatorListener(this, show));
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            formView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onSuccess() {
        submitting = false;
        showProgress(false);

        Logger.debug("siara", "Change password succeed.");

        User user = SiaraApplication.getInstance().getCurrentUser();

        // Calls login with the user's email and the new password still held in the field.
        SiaraApplication.getInstance().login(user.getEmail(), newPassword.getText().toString());

        new AlertDialog.Builder(this)
                .setTitle(R.string.password_changed_title)
                .setMessage(R.string.password_changed_msg)
                .setPositiveButton(android.R.string.ok, new ChangePasswordFinishListener(this))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    @Override
    public void onFailure(ErrorMessage errorMessage) {
        submitting = false;
        showProgress(false);

        // errorMessage must be non-null here, because its exception is read for the log.
        Logger.error("siara", "Change password failed.", errorMessage.getException());

        new AlertDialog.Builder(this)
                .setTitle(R.string.password_change_failed_title)
                .setMessage(R.string.password_change_failed_msg)
                .setPositiveButton(android.R.string.ok, new ChangePasswordCancelListener(this))
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * An inner, non-static rule that takes its failure message from the activity's resources, so
     * it is created in onCreate once the activity is set up.
     */
    private class OldPasswordRule extends com.mobsandgeeks.saripaar.Rule<EditText> {

        public OldPasswordRule() {
            super(getResources().getString(R.string.password_change_old_password_error));
        }

        @Override
        public boolean isValid(EditText editText) {
            String password = SiaraApplication.getInstance().getStoredAccount().getPassword();
            String passwordFromField = editText.getText().toString();
            // An exact, case-sensitive comparison; the stored account and its password must be
            // non-null, or this throws.
            return password.equals(passwordFromField);
        }
    }
}
