/*
 * Opens the asset details screen for the fragment's asset, read at click time, and passes its id
 * under "asset_dao_id", the key AssetDetailsFragment uses for its argument.
 */
package com.siemens.siara.asset;

import android.content.Intent;
import android.view.View;

import com.siemens.siara.activities.AssetDetailsActivity;

class OpenAssetDetailsListener implements View.OnClickListener {
    final RequestDetailsFragment fragment;

    OpenAssetDetailsListener(RequestDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        final Long assetDaoId = fragment.asset.getDaoId();
        final Intent intent = new Intent(fragment.getActivity(), AssetDetailsActivity.class);
        intent.putExtra("asset_dao_id", assetDaoId);
        fragment.startActivity(intent);
    }
}
