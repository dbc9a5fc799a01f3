/*
 * Opens the GPS picker activity, after hiding the keyboard, when the user lifts a finger from the
 * position field; the picked point comes back to the fragment's onActivityResult under request
 * code 2.
 */
package com.siemens.siara.asset;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.siemens.siara.activities.GPSPicker;

class GpsPickerTouchListener implements View.OnTouchListener {

    final AssetEditFragment fragment;

    GpsPickerTouchListener(AssetEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Passes the event to the field first so that its normal touch handling still runs.
        view.onTouchEvent(motionEvent);
        boolean consumed = false;

        int touchAction = motionEvent.getActionMasked();
        if (touchAction == MotionEvent.ACTION_UP) {
            fragment.hideKeyboard(view);
            Intent intent = new Intent(view.getContext(),
                    GPSPicker.class);
            fragment.startActivityForResult(intent, 2);
            consumed = true;
        }
        // True only for ACTION_UP, after the picker has been started.
        return consumed;
    }
}
