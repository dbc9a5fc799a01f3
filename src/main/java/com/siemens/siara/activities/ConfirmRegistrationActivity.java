/*
 * Finishes registration by posting, as JSON, the email from the intent extras and the activation
 * code the user typed. While the activity is in the foreground, a Timer runs ConfirmationTimerTask
 * 1 s after resume and then every 30 s; onPause cancels it. fetchUserProfile downloads the current
 * user's profile and hands it to ActivationCallback.
 */
package com.siemens.siara.activities;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.siemens.imc.ui.ViewFonts;
import com.siemens.imc.ui.font.FontCache;
import com.siemens.siara.R;
import com.siemens.siara.sync.SyncManager;

import org.json.JSONObject;

import java.util.Timer;

public class ConfirmRegistrationActivity extends BaseActivity
{
	Timer refreshTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so these come ahead of the
        // layout.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_confirm_registration);
        applyTitle(getResources().getString(R.string.title_activity_confirm_registration));

        Button cancelButton = (Button)findViewById(R.id.confirm_activity_finishRegistration);
        Typeface tfRoman = FontCache.getRomanTypeface(getApplicationContext());
        ViewFonts.applyTypefaceToView(cancelButton, tfRoman);
        cancelButton.setOnClickListener(new ConfirmRegistrationClickListener(this));
    }

	@Override
    protected void onResume() {
        super.onResume();

        // Cancelling any earlier timer keeps only one Timer, and its background thread, running at
        // a time.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
        refreshTimer = new Timer();

        // Waits 1000 ms, then repeats every 30000 ms; the task runs on the Timer's own thread, not
        // the UI thread.
        refreshTimer.scheduleAtFixedRate(new ConfirmationTimerTask(this), 1000, 30000);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    public void confirmRegistration() {
        Bundle extras = getIntent().getExtras();

        // Without extras there is no email, so nothing is sent.
        if(extras != null)
        {
            String email = extras.getString("email");
            String activationKey = ((EditText) findViewById(R.id.edit_activationCode)).getText().toString();
            // JSONObject.quote adds the surrounding quotes and escapes characters such as quotes
            // and backslashes, so typed input cannot break the JSON; a key abc becomes
            // "activationKey":"abc".
            String requestJson = "{\"email\":" + JSONObject.quote(email) + ",\"activationKey\":" + JSONObject.quote(activationKey) + "}";

            setProgressBarVisibility(true);
            SyncManager.getInstance().postJson(requestJson, "https://portal.example/register/confirm", new ConfirmRegistrationCallback(this));
        }
    }

	final void fetchUserProfile()
    {
        SyncManager.getInstance().downloadEntities("https://portal.example/api/v1/users/me", new ActivationCallback(this));
    }
}
