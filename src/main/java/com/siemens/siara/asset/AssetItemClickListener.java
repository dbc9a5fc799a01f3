/*
 * Forwards a tap on a gallery item to AssetDetailsFragment.openImagePager with its position, which
 * matches the attachment's index in the asset's list.
 */
package com.siemens.siara.asset;

import android.view.View;
import android.widget.AdapterView;

class AssetItemClickListener implements AdapterView.OnItemClickListener {
    final AssetDetailsFragment fragment;

    AssetItemClickListener(final AssetDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        fragment.openImagePager(position);
    }
}
