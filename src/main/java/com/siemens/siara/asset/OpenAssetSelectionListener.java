/*
 * Starts asset selection through the fragment with request code 1, so the result arrives in
 * RequestEditFragment.onActivityResult, whose case 1 reads the chosen asset id.
 */
package com.siemens.siara.asset;

import android.content.Intent;
import android.view.View;

import com.siemens.siara.activities.AssetSelectionActivity;

class OpenAssetSelectionListener implements View.OnClickListener {
    final RequestEditFragment fragment;

    OpenAssetSelectionListener(RequestEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        final Intent intent = new Intent(v.getContext(), AssetSelectionActivity.class);
        fragment.startActivityForResult(intent, 1);
    }
}
