/*
 * Hosts one asset screen in asset_details_container: it starts with the edit fragment for a new
 * asset or the details fragment for an existing one. The details fragment calls editAsset to push
 * an edit fragment onto the back stack, and the edit fragment calls onAssetSaved when it is done.
 * currentFragment tracks that edit fragment so Back can cancel editing before the fragment is
 * popped. The options menu's delete item looks the asset up by assetDaoId and asks for
 * confirmation first.
 */
package com.siemens.siara.activities;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.MenuItem;

import com.siemens.siara.R;
import com.siemens.siara.asset.AssetDetailsFragment;
import com.siemens.siara.asset.AssetEditFragment;
import com.siemens.siara.model.Asset;
import com.siemens.siara.model.DataManager;
import com.siemens.siara.model.AssetDao;

public class AssetDetailsActivity extends BaseActivity implements AssetDetailsFragment.OnAssetEditListener, AssetEditFragment.OnAssetEditListener  {
    /**
     * Stays null only when the intent carries no extras, which selects new-asset mode in onCreate;
     * otherwise it holds the value of the "asset_dao_id" extra.
     */
    Long assetDaoId;

    private Fragment currentFragment;
    private boolean isNewAsset = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_details);

        Bundle extras = getIntent().getExtras();

        if(extras != null)
        {
            assetDaoId = extras.getLong("asset_dao_id");
        }

        // The fragment is added only on first creation. After recreation currentFragment stays
        // null, so onBackPressed skips cancelEditing until editAsset sets it again.
        if (savedInstanceState == null) {
            if(assetDaoId == null) {
                isNewAsset = true;
                currentFragment = AssetEditFragment.newInstance(null);
            }else {
                isNewAsset = false;
                currentFragment = AssetDetailsFragment.newInstance(assetDaoId);
            }

            getFragmentManager().beginTransaction()
                    .add(R.id.asset_details_container, currentFragment)
                    .commit();
        }
        applyTitle(getResources().getString(R.string.title_activity_asset_details));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch(item.getItemId()){

            case R.id.action_asset_details_delete:
                deleteAsset();
                break;

            default:
                result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void editAsset(Asset asset) {
        // The edit fragment goes onto the back stack, so Back or onAssetSaved pops it and the
        // details fragment shows again.
        currentFragment = AssetEditFragment.newInstance(asset.getDaoId());

        FragmentTransaction transaction = getFragmentManager().beginTransaction();

        transaction.replace(R.id.asset_details_container, currentFragment);
        transaction.addToBackStack(null);

        transaction.commit();
    }

    @Override
    public void onAssetSaved(Asset asset) {
        isNewAsset = false;
        // Clearing currentFragment first stops onBackPressed from calling cancelEditing on an edit
        // that was just saved. The back press then pops the edit fragment, or finishes the
        // activity when that fragment was the first one added, since the first one is not on the
        // back stack.
        currentFragment = null;
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (currentFragment != null && currentFragment instanceof  AssetEditFragment) {
            ((AssetEditFragment)currentFragment).cancelEditing();
            currentFragment = null;
        }

        super.onBackPressed();
    }

    private void deleteAsset() {
        // uniqueOrThrow throws when no asset matches assetDaoId, so this needs an existing asset;
        // the delete itself is left to AssetDeleteListener, which runs only on the positive
        // button.
        Asset assetToDelete = DataManager.getInstance().getDaoSession().getAssetDao().queryBuilder()
                .where(AssetDao.Properties.DaoId.eq(assetDaoId))
                .uniqueOrThrow();

        new AlertDialog.Builder(this)
                .setTitle(R.string.warning_dialog_title)
                .setMessage(R.string.delete_asset_confirm)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new AssetDeleteListener(this, assetToDelete))
                .setNegativeButton(android.R.string.no, null)
                .show();
    }
}
