package com.siemens.siara.asset;

import android.content.Intent;
import android.view.View;

import com.siemens.siara.activities.AssetDetailsActivity;

/**
 * Opens the asset screen for the asset of the given RequestDetailsFragment. It uses the same extra
 * key that AssetDetailsFragment reads.
 */
class OpenAssetDetailsListener implements View.OnClickListener {
    final RequestDetailsFragment assetListFragment;

    OpenAssetDetailsListener(RequestDetailsFragment assetListFragment) {
        this.assetListFragment = assetListFragment;
    }

    @Override
    public void onClick(final View v) {
        final Long assetDaoId = assetListFragment.asset.getDaoId();
        final Intent intent = new Intent(assetListFragment.getActivity(), AssetDetailsActivity.class);
        intent.putExtra("asset_dao_id", assetDaoId);
        assetListFragment.startActivity(intent);
    }
}
