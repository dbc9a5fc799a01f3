/*
 * Shows the logged-in user's profile and offers account actions from its options menu: edit,
 * change or reset password, logout, logout with clearing of local data, and account deletion.
 * bindUserInfo reads the current user into the user field and onto the view on creation, on resume
 * and after each server refresh. A refresh downloads the user's record through SyncManager, with
 * this fragment as the callback. Account deletion runs through DeleteAccountClickListener and
 * DeleteAccountSyncListener, which read user and call logoutAndClearData once the server succeeds.
 */
package com.siemens.siara.asset;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.siemens.siara.R;
import com.siemens.siara.SiaraApplication;
import com.siemens.siara.activities.ChangePasswordActivity;
import com.siemens.siara.activities.LoginActivity;
import com.siemens.siara.activities.MyInfoEditActivity;
import com.siemens.siara.logging.Logger;
import com.siemens.siara.logging.ResourceUtils;
import com.siemens.siara.model.ErrorMessage;
import com.siemens.siara.model.User;
import com.siemens.siara.sync.SyncManager;
import com.siemens.siara.sync.TransferCallback;

public class MyInfoFragment extends BaseRefreshFragment implements TransferCallback {

    /**
     * Package visible so DeleteAccountClickListener can send it to the server; it is refreshed on
     * every bindUserInfo call and may be null.
     */
    User user;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment MyInfoFragment.
     */
    public static MyInfoFragment newInstance() {
        MyInfoFragment fragment = new MyInfoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public MyInfoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the menu callbacks below to run.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_myinfo, container, false);
        initSwipeRefresh(view);
        bindUserInfo(view);

        return view;

    }

    /**
     * Set the user information on the user interface.
     *
     * @param view The fragment view.
     */
    private void bindUserInfo(View view) {
        // Re-read even when the view is gone, so the menu actions use the latest user.
        this.user = SiaraApplication.getInstance().getCurrentUser();

        // A server answer can arrive after the view is gone.
        if (view == null) {
            return;
        }
        if (user != null) {
            TextView nameView = (TextView) view.findViewById(R.id.myinfo_name);
            // A blank salutation is left out: salutation S, first name F and last name L give "S F
            // L", while a blank S gives "F L".
            if (user.getSalutation() != null && user.getSalutation().trim().length() != 0) {
                nameView.setText(user.getSalutation() + " " + user.getFirstName() + " " + user.getLastName());
            } else {
                nameView.setText(user.getFirstName() + " " + user.getLastName());
            }

            ((TextView) view.findViewById(R.id.myinfo_email)).setText(user.getEmail());
            ((TextView) view.findViewById(R.id.myinfo_company)).setText(user.getCompany());
            ((TextView) view.findViewById(R.id.myinfo_street)).setText(user.getStreetName() + " "
                    + user.getStreetNumber());
            ((TextView) view.findViewById(R.id.myinfo_city)).setText(user.getPostalCode() + " "
                    + user.getCity());
            ((TextView) view.findViewById(R.id.myinfo_country)).setText(ResourceUtils
                    .getResourceString(getActivity(), user.getCountry()));
            ((TextView) view.findViewById(R.id.myinfo_phone))
                    .setText(getResources().getString(R.string.phone) + ": " + user.getPhone());

        } else {
            ((TextView) view.findViewById(R.id.myinfo_name)).setText("");
            ((TextView) view.findViewById(R.id.myinfo_email)).setText("");
            ((TextView) view.findViewById(R.id.myinfo_company)).setText("");
            ((TextView) view.findViewById(R.id.myinfo_street)).setText("");
            ((TextView) view.findViewById(R.id.myinfo_city)).setText("");
            ((TextView) view.findViewById(R.id.myinfo_country)).setText("");
            ((TextView) view.findViewById(R.id.myinfo_phone)).setText("");
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebinds on each return to the screen, for example after the editor has saved changes to
        // the current user.
        bindUserInfo(getView());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.myinfo_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false for items it does not own, so other handlers may take them.
        boolean result = true;
        if (item.getItemId() == R.id.action_myinfo_edit) {
            openEditor();
        } else if (item.getItemId() == R.id.action_myinfo_logout) {
            // Plain logout clears only the credentials; the next item also resets all local data.
            logout();
        } else if (item.getItemId() == R.id.action_myinfo_logout_delete) {
            logoutAndClearData();
        } else if (item.getItemId() == R.id.action_myinfo_changepassword) {
            openChangePassword();
        } else if (item.getItemId() == R.id.action_myinfo_resetpassword) {
            confirmResetPassword();
        } else if (item.getItemId() == R.id.action_myinfo_delete_account) {
            confirmDeleteAccount();
        }

        else {
            result = false;
        }
        return result;
    }

    private void openEditor() {
        // Nothing is opened without a current user.
        if (user != null) {
            Intent intent = new Intent(getActivity(), MyInfoEditActivity.class);
            // Passes the user id under user_id, the same key MyInfoEditFragment.newInstance uses.
            intent.putExtra("user_id", user.getId());
            startActivity(intent);
        }
    }

    private void logout() {
        SiaraApplication app = SiaraApplication.getInstance();
        app.clearCredentials();
        startActivity(new Intent(getActivity(), LoginActivity.class));
        // Finishing the hosting activity keeps back navigation from returning to the logged-out
        // screen.
        getActivity().finish();
    }

    /**
     * Package visible and used by DeleteAccountSyncListener once the server has deleted the
     * account; it resets all local app data instead of only the credentials.
     */
    final void logoutAndClearData() {
        SiaraApplication.getInstance().resetData();
        startActivity(new Intent(getActivity(), LoginActivity.class));
        getActivity().finish();
    }

    /**
     * Delete the user account. First ask user for confirmation, then delete account on server,
     * if this is successful, clear the local data and return to login screen.
     */
    private void confirmDeleteAccount() {

        // user comes from the last bindUserInfo call, and without it there is nothing to delete.
        if (user == null) {
            Logger.error("siara", "Cannot delete user account, as no user data available.");
        } else {
            // Only the Yes button acts; DeleteAccountClickListener then asks the server to delete
            // this fragment's user.
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.warning_dialog_title)
                    .setMessage(R.string.delete_account_confirmation)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(android.R.string.yes, new DeleteAccountClickListener(this))
                    .setNegativeButton(android.R.string.no, null).show();
        }
    }

    private void openChangePassword() {
        startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
    }

    /**
     * Reset the password. Show a confirmation dialog first, then reset the password on the server.
     *
     */
    private void confirmResetPassword() {
        // No server request happens before the user confirms, and ResetPasswordListener handles
        // the OK button.
        new AlertDialog.Builder(getActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.password_reset_title)
                .setMessage(R.string.password_reset_msg)
                .setPositiveButton(android.R.string.ok, new ResetPasswordListener(this))
                .setNegativeButton(android.R.string.no, null).show();
    }

    @Override
    protected void showRefreshing() {
        // Besides showing the progress state, each refresh downloads the current user's record
        // with this fragment as callback.
        super.showRefreshing();
        Logger.debug("siara", "Refreshing user information.");
        SyncManager.getInstance().downloadEntities("https://portal.example/api/v1/users/me", this);
    }

    @Override
    public void onSuccess() {
        Logger.debug("siara", "Updated user information from server");
        // getView may return null once the view is gone, and bindUserInfo then only updates the
        // user field.
        bindUserInfo(getView());
        hideRefreshing();
    }

    @Override
    public void onFailure(ErrorMessage error) {
        Logger.debug("siara", "Updating user information from server failed.");
        // The view is rebound from local data even on failure, and then the error is shown.
        bindUserInfo(getView());
        hideRefreshing();
        showError(error);
    }

}
