package com.siemens.siara.activities;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * This listener displays a progress bar in the pager page while an image is being loaded and removes
 * it after the image has loaded.
 */
class ImageLoadingSpinnerListener implements ImageLoadingListener {

    final ImagePagerActivity.ImagePagerAdapter adapter;

    final ProgressBar progressBar;

    ImageLoadingSpinnerListener(ImagePagerActivity.ImagePagerAdapter adapter, ProgressBar progressBar) {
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
     * Hides the bar. The two callbacks below do the same, so every outcome removes it.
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
