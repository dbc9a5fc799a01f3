/*
 * Starts the camera app to take a photo for the edited asset and stores the image in a file
 * created by the fragment. The result reaches the fragment under request code 3.
 */
package com.siemens.siara.asset;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.siemens.siara.logging.Logger;

import java.io.File;
import java.io.IOException;

/**
 * Listener for take picture button. Starts the camera to take a picture.
 * 
 */
class TakePictureClickListener implements View.OnClickListener {

    
    final AssetEditFragment fragment;

    TakePictureClickListener(AssetEditFragment fragment) {
        this.fragment = fragment;
    }

    

    @Override
    public void onClick(View v) {

        // Without a camera the tap is only logged.
        if (!fragment.getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // CAMERA not available
            Logger.info("siara", "Take a picture button invoked but no camera available.");
        } else {
            // CAMERA is available
            Logger.debug("siara", "Take a picture");
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // resolveActivity returns null when no installed app handles image capture, and then
            // nothing is started.
            if (takePictureIntent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
                File f = null;
                // If the file cannot be created, f stays null and the camera is not launched.
                try {
                    f = fragment.createImageFile();
                } catch (IOException e) {
                    Logger.error("siara", "Cannot create picture file.", e);
                }
                Logger.debug("siara", "Will store new photo to " + fragment.newPhotoPath);
                if (f != null) {
                    Uri photoURI = Uri.fromFile(f);

                    // With EXTRA_OUTPUT the camera writes the full-size image into that file
                    // instead of returning a thumbnail in the result.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    fragment.startActivityForResult(takePictureIntent, 3);
                }

            }
        }
    }
}
