package com.siemens.siara.asset;

import android.content.DialogInterface;

/**
 * Listener to clear the fragment's datePickerOpen flag after the date dialog of an asset has been dismissed.
 */
class CommissioningDateDismissListener implements DialogInterface.OnDismissListener {

    final CommissioningDateTouchListener touchListener;

    CommissioningDateDismissListener(CommissioningDateTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on set and on cancel alike, so the next touch can always open a picker again.
        touchListener.fragment.datePickerOpen = false;
    }
}
