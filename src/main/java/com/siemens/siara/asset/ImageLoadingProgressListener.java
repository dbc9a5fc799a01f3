/*
 * Ties the image loader's callbacks for one gallery image to that item's progress bar.
 */
package com.siemens.siara.asset;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

/**
 * Toggles one gallery item's progress bar. onLoadingStarted shows it, and every other callback
 * hides it, so the bar ends hidden however the load finishes.
 */
class ImageLoadingProgressListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
    final AssetDetailsFragment.AttachmentAdapter adapter;
    /**
     * Each getView call creates a new listener for the bar of the view it fills, so the callbacks
     * of that request reach that view's bar.
     */
    final ProgressBar progressBar;

    ImageLoadingProgressListener(AssetDetailsFragment.AttachmentAdapter adapter, final ProgressBar progressBar) {
        this.adapter = adapter;
        this.progressBar = progressBar;
    }

    @Override
    public void onLoadingStarted(final String imageUri, final View view) {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadingFailed(final String imageUri, final View view, final com.nostra13.universalimageloader.core.assist.FailReason failReason) {
        // Failure also hides the bar; the loader then shows its failure image, the background
        // color set in getView.
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingComplete(final String imageUri, final View view, final Bitmap loadedImage) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onLoadingCancelled(final String imageUri, final View view) {
        progressBar.setVisibility(View.GONE);
    }
}
