package com.siemens.siara.asset;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * This listener displays a progress bar in the list item while a photo is being loaded and removes
 * it after the photo has loaded.
 */
class ProgressImageLoadingListener implements ImageLoadingListener {

    final AssetEditFragment.GalleryAdapter adapter;

    final ProgressBar progressBar;

    ProgressImageLoadingListener(AssetEditFragment.GalleryAdapter adapter, ProgressBar progressBar) {
        this.adapter = adapter;
        this.progressBar = progressBar;
    }

    /**
     * This is the only callback that shows the bar.
     */
    @Override
    public void onLoadingStarted(String imageUri, View view) {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the bar. The three callbacks below do the same, so every outcome removes it.
     */
    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The failure reason is ignored. Only the bar is hidden.
     */
    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The bitmap is not handled here. Only the bar is hidden.
     */
    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        progressBar.setVisibility(View.GONE);
    }

}
