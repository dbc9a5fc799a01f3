package com.siemens.siara.asset;

import android.view.View;
import android.widget.AdapterView;

/**
 * Dummy listener to ignore taps on the asset gallery.
 */
class NoOpItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    final AssetEditFragment fragment;

    NoOpItemClickListener(AssetEditFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Taps on gallery items are accepted and have no effect.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignore click on asset gallery.
    }
}
