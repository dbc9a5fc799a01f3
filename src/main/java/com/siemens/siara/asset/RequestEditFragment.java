/*
 * Builds a new request from a form with subject, type spinner, message, an optional asset and
 * read-only contact text made from the current user. The selected asset is kept as its id across
 * recreation and reloaded from the DAO in onCreate. Tapping the asset field starts a selection
 * screen, whose result arrives in onActivityResult. The save menu item hides the keyboard and runs
 * the validator, whose callbacks either mark the failing field or insert the request and pass it
 * to the host's OnRequestCreatedListener.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.siemens.siara.R;
import com.siemens.siara.SiaraApplication;
import com.siemens.siara.activities.AssetSelectionActivity;
import com.siemens.siara.activities.BaseActivity;
import com.siemens.siara.model.Asset;
import com.siemens.siara.model.AssetDao;
import com.siemens.siara.model.DaoSession;
import com.siemens.siara.model.DataManager;
import com.siemens.siara.model.Request;
import com.siemens.siara.model.User;

import java.util.Date;

/**
 * Form for creating a request. The validator checks the fields. Only on success, onValidationSucceeded() inserts the
 * request and reports it to the host.
 */
public class RequestEditFragment extends Fragment implements com.mobsandgeeks.saripaar.Validator.ValidationListener {
    private OnRequestCreatedListener listener;

    /**
     * Checked by the validator through its annotation; the order value ranks it among the
     * annotated rules.
     */
    @com.mobsandgeeks.saripaar.annotation.Required(order = 1, messageResId = R.string.request_wrong_subject)
    private EditText subjectField;

    private Spinner typeSpinner;

    @com.mobsandgeeks.saripaar.annotation.Required(order = 4, messageResId = R.string.request_wrong_message)
    private EditText messageField;

    private EditText assetField;

    protected EditText contactInfoField;

    /**
     * Loaded from selectedAssetDaoId; it stays null when no asset was chosen or the id matches no
     * row, and the request is then saved without an asset.
     */
    private Asset selectedAsset;

    /**
     * The part that survives recreation: onSaveInstanceState stores only this id.
     */
    private Long selectedAssetDaoId;

    private com.mobsandgeeks.saripaar.Validator validator;

    /**
     * Position 0 of the type list counts as no choice and fails with request_wrong_type; any other
     * position passes. The message is read in the constructor, which runs in initViews while the
     * fragment is attached.
     */
    private class SpinnerTypeValidator extends com.mobsandgeeks.saripaar.Rule<Spinner> {
        public SpinnerTypeValidator() {
            super(getResources().getString(R.string.request_wrong_type));
        }

        @Override
        public boolean isValid(Spinner view) {
            return view.getSelectedItemPosition() != 0;
        }
    }

    public interface OnRequestCreatedListener {
        public void onRequestSaved(Request request);
    }

    public RequestEditFragment() {
    }

    /**
     * Without an id no arguments are set, so onCreate leaves selectedAssetDaoId null.
     */
    public static RequestEditFragment newInstance(Long preselectedAssetDaoId) {
        RequestEditFragment fragment = new RequestEditFragment();

        if (preselectedAssetDaoId != null) {
            Bundle args = new Bundle();
            args.putLong("preselected_asset_id", preselectedAssetDaoId);
            fragment.setArguments(args);
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        if (getArguments() != null) {
            // -1 marks an absent argument.
            long assetDaoId = getArguments().getLong("preselected_asset_id", -1);
            if (assetDaoId != -1) {
                selectedAssetDaoId = assetDaoId;
            }
        }

        // Runs after the argument check, so a selection made before recreation replaces the
        // preselected asset.
        if (savedInstanceState != null && savedInstanceState.containsKey("selected_asset_id")) {
            selectedAssetDaoId = savedInstanceState.getLong("selected_asset_id");
        }

        if (selectedAssetDaoId != null) {
            DataManager dataManager = DataManager.getInstance();
            DaoSession daoSession = dataManager.getDaoSession();
            AssetDao assetDao = daoSession.getAssetDao();
            // unique returns null when no asset has the id, so a stale id leaves the field blank
            // instead of failing.
            selectedAsset = assetDao.queryBuilder()
                    .where(AssetDao.Properties.DaoId.eq(selectedAssetDaoId))
                    .unique();
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is stored without a selection, so onCreate falls back to the argument.
        if (selectedAssetDaoId != null) {
            outState.putLong("selected_asset_id", selectedAssetDaoId);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the contact text each time the screen returns, so changes made in the profile
        // editor opened from that field appear.
        fillContactInfo();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_request_edit, container, false);
        initViews(v);
        return v;
    }

    private void initViews(View v) {
        SiaraApplication application = SiaraApplication.getInstance();
        User user = application.getCurrentUser();
        contactInfoField = (EditText) v.findViewById(R.id.edit_request_contact_information);
        subjectField = (EditText) v.findViewById(R.id.edit_request_subject);
        typeSpinner = (Spinner) v.findViewById(R.id.edit_request_type);
        // The display names here and request_type_values in onValidationSucceeded are indexed by
        // the same spinner position, so the two arrays must line up.
        typeSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.siemens_spinner, getResources().getStringArray(R.array.request_type_names)));
        messageField = (EditText) v.findViewById(R.id.edit_request_message);
        assetField = (EditText) v.findViewById(R.id.edit_corresponding_asset);

        // The user is captured now, and the click passes that user's id.
        contactInfoField.setOnClickListener(new OpenUserInfoEditListener(this, user));
        assetField.setOnClickListener(new OpenAssetSelectionListener(this));

        fillContactInfo();
        showSelectedAsset();

        // Created after the fields are assigned; validate later reads the annotated fields of this
        // fragment and the spinner rule put below.
        validator = new com.mobsandgeeks.saripaar.Validator(this);
        validator.setValidationListener(this);
        validator.put(typeSpinner, new SpinnerTypeValidator());
    }

    /**
     * Builds the contact text from the non-null parts of the current user. With salutation S,
     * first name F, last name L, no company, street St, number 5, postal code 123, city C, no
     * state and email E, the text is "S\nF L\nSt 5\n123 C\nE". The line break after the name is
     * added even when both names are null.
     */
    private void fillContactInfo() {
        SiaraApplication application = SiaraApplication.getInstance();
        User user = application.getCurrentUser();
        String userInfo = "";
        if (user.getSalutation() != null) {
            userInfo += user.getSalutation() + "\n";
        }
        if (user.getFirstName() != null) {
            userInfo += user.getFirstName() + " ";
        }
        if (user.getLastName() != null) {
            userInfo += user.getLastName();
        }
        userInfo += "\n";
        if (user.getCompany() != null) {
            userInfo += user.getCompany() + "\n";
        }
        if (user.getStreetName() != null) {
            userInfo += user.getStreetName() + " ";
        }
        if (user.getStreetNumber() != null) {
            userInfo += user.getStreetNumber() + "\n";
        }
        if (user.getPostalCode() != null) {
            userInfo += user.getPostalCode() + " ";
        }
        if (user.getCity() != null) {
            userInfo += user.getCity() + "\n";
        }
        if (user.getState() != null) {
            userInfo += user.getState() + "\n";
        }
        userInfo += user.getEmail();
        contactInfoField.setText(userInfo);
    }

    /**
     * An empty text means no selection.
     */
    private void showSelectedAsset() {
        if (selectedAsset != null) {
            assetField.setText(selectedAsset.getDeviceName());
        } else {
            assetField.setText("");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.request_edit_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        // Only the save item is handled; returning false leaves other items to the host.
        if (item.getItemId() == R.id.action_request_edit_save) {
            validateAndSubmit();
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Fails on attach because onValidationSucceeded calls the listener without a null check.
        try {
            listener = (OnRequestCreatedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnRequestCreatedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * The host must be a BaseActivity for the keyboard call; validate then reports through
     * onValidationSucceeded or onValidationFailed.
     */
    private void validateAndSubmit() {
        ((BaseActivity) getActivity()).hideSoftKeyboardForView(getView());
        validator.validate();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Code 1 comes from OpenAssetSelectionListener. A cancelled result, or an id that
            // matches no asset such as the default -1, keeps the earlier selection.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    final Long assetDaoId = data.getLongExtra(AssetSelectionActivity.SELECTED_ASSET_ID_EXTRA, -1);
                    Asset asset = DataManager.getInstance().getDaoSession().getAssetDao()
                            .queryBuilder().where(AssetDao.Properties.DaoId.eq(assetDaoId)).unique();

                    if (asset != null) {
                        selectedAsset = asset;
                        selectedAssetDaoId = assetDaoId;
                        showSelectedAsset();
                    }
                }
                break;
            default:
                break;
        }
        // Runs for every request code, so the contact text is refreshed after any screen returns.
        fillContactInfo();
    }

    @Override
    public void onValidationSucceeded() {
        final Request request = new Request();
        // Sets both the relation and its key column from the selected asset.
        if (selectedAsset != null) {
            request.setAsset(selectedAsset);
            request.setAssetId(selectedAsset.getId());
        }
        request.setMessage(messageField.getText().toString());
        final String[] types = getResources().getStringArray(R.array.request_type_values);
        final int selectedTypePos = typeSpinner.getSelectedItemPosition();
        // Position 0 maps to no type; position n takes request_type_values[n], so position 2 saves
        // the third stored value.
        if (selectedTypePos == 0) {
            request.setRequestType(null);
        } else {
            request.setRequestType(types[selectedTypePos]);
        }
        request.setSubject(subjectField.getText().toString());
        request.setUserId(SiaraApplication.getInstance().getCurrentUser().getId());
        // Before the insert, the request is marked modified and stamped with the current time for
        // creation and modification.
        request.setModified(true);
        request.setCreationDate(new Date());
        request.setModificationDate(new Date());
        DataManager.getInstance().getDaoSession().getRequestDao().insert(request);

        // The host is told only after the insert has run.
        listener.onRequestSaved(request);
    }

    @Override
    public void onValidationFailed(final View view, final com.mobsandgeeks.saripaar.Rule<?> failedRule) {
        String errorMessage = failedRule.getFailureMessage();
        // Text fields get focus and an inline error; other views, such as the type spinner, show
        // the message as a long toast.
        if (view instanceof EditText) {
            view.requestFocus();
            ((EditText) view).setError(errorMessage);
        } else {
            Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG).show();
        }
    }
}
