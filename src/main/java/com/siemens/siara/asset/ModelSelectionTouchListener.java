/*
 * Opens the value selection activity with the fragment's current model choices when a touch on the
 * model field ends. The picked value comes back under request code 1, where the fragment stores it
 * and may derive the device type from it.
 */
package com.siemens.siara.asset;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.siemens.siara.activities.ValueSelectionActivity;

class ModelSelectionTouchListener implements View.OnTouchListener {

    final AssetEditFragment fragment;

    ModelSelectionTouchListener(AssetEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Lets the field handle the event normally first; only ACTION_UP is consumed.
        view.onTouchEvent(motionEvent);
        boolean consumed = false;
        int touchAction = motionEvent.getActionMasked();
        if (touchAction == MotionEvent.ACTION_UP) {
            fragment.hideKeyboard(view);
            Intent intent = new Intent(view.getContext(),
                    ValueSelectionActivity.class);
            intent.putExtra("values", fragment.modelValues);
            fragment.startActivityForResult(intent, 1);
            consumed = true;
        }
        return consumed;
    }
}
