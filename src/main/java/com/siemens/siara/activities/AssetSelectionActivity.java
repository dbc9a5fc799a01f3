/*
 * Shows the asset list for picking; once AssetsFragment reports a choice, it returns the asset's
 * id to the caller under SELECTED_ASSET_ID_EXTRA with RESULT_OK and closes.
 */
package com.siemens.siara.activities;

import android.content.Intent;
import android.os.Bundle;

import com.siemens.siara.R;
import com.siemens.siara.asset.AssetsFragment;

public class AssetSelectionActivity extends BaseActivity implements AssetsFragment.AssetSelectionListener
{

    public static String SELECTED_ASSET_ID_EXTRA = "SelectedAssetId";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_selection);

		// Only on first creation; after recreation the fragment manager restores the existing
		// fragment, so adding it again would stack a second list.
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(R.id.asset_selection_container, AssetsFragment.newInstance())
					.commit();
		}
	}

    @Override
    public void onAssetSelected(Long assetId) {
        Intent returnIntent = new Intent();
        returnIntent.putExtra(SELECTED_ASSET_ID_EXTRA, assetId);
        setResult(RESULT_OK, returnIntent);
        finish();
    }
}
