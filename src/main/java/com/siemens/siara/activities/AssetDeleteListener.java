/*
 * Dialog button handler that deletes an asset softly: it marks the Asset deleted and modified,
 * stores it through update(), then closes the AssetDetailsActivity that showed the dialog.
 */
package com.siemens.siara.activities;

import android.content.DialogInterface;

import com.siemens.siara.logging.Logger;
import com.siemens.siara.model.Asset;

class AssetDeleteListener implements DialogInterface.OnClickListener
{
  final Asset asset;

  final AssetDetailsActivity detailsActivity;

  AssetDeleteListener( AssetDetailsActivity assetDetailsActivity, Asset asset )
  {
    this.detailsActivity=assetDetailsActivity;
    this.asset=asset;
  }

  @Override
  public void onClick( DialogInterface dialog, int which )
  {
    Logger.debug( "siara", "Deleting asset " + detailsActivity.assetDaoId );

    // The asset is flagged rather than removed, and both flags are set before the single update()
    // call so that one update stores them together.
    asset.setDeletedFlag( true );
    asset.setModified( true );
    asset.update();

    detailsActivity.finish();
  }
}
