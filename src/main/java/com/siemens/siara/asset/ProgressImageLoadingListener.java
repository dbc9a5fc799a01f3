package com.siemens.siara.asset;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;

import com.c.a.b.a.b_2;
import com.c.a.b.f.a_2;

/**
 * This listener displays a progress bar in the list item while a photo is being loaded and removes
 * it after the photo has loaded.
 */
class ProgressImageLoadingListener implements a_2 {

    final AssetEditFragment.GalleryAdapter listener;

    final ProgressBar progressBar;

    ProgressImageLoadingListener(AssetEditFragment.GalleryAdapter listener, ProgressBar progressBar) {
        this.listener = listener;
        this.progressBar = progressBar;
    }

    /**
     * This is the only callback that shows the bar.
     */
    @Override
    public void a(String imageUri, View view) {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the bar. The three callbacks below do the same, so every outcome removes it.
     */
    @Override
    public void b(String imageUri, View view) {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The failure reason is ignored. Only the bar is hidden.
     */
    @Override
    public void a(String imageUri, View view, b_2 failReason) {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The bitmap is not handled here. Only the bar is hidden.
     */
    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        progressBar.setVisibility(View.GONE);
    }

}
