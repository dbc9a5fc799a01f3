/*
 * Opens the profile editor for the user captured at construction and passes that user's id under
 * "user_id"; on return, RequestEditFragment.onResume rebuilds the contact text from the current
 * user.
 */
package com.siemens.siara.asset;

import android.content.Intent;
import android.view.View;

import com.siemens.siara.activities.MyInfoEditActivity;
import com.siemens.siara.model.User;

class OpenUserInfoEditListener implements View.OnClickListener {
    final RequestEditFragment fragment;
    final User user;

    OpenUserInfoEditListener(final RequestEditFragment fragment, final User user) {
        this.fragment = fragment;
        this.user = user;
    }

    @Override
    public void onClick(final View v) {
        final Intent intent = new Intent(v.getContext(), MyInfoEditActivity.class);
        intent.putExtra("user_id", user.getId());
        fragment.startActivity(intent);
    }
}
