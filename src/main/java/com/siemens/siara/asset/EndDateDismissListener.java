package com.siemens.siara.asset;

import android.content.DialogInterface;

/**
 * Listener to clear the fragment's datePickerOpen flag after the date dialog of an asset has been dismissed.
 */
class EndDateDismissListener implements DialogInterface.OnDismissListener {

    final EndDateTouchListener touchListener;

    EndDateDismissListener(EndDateTouchListener endDateTouchListener) {
        this.touchListener = endDateTouchListener;
    }

    /**
     * Dismissal follows both a chosen date and a cancel, so the flag is cleared either way.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        touchListener.fragment.datePickerOpen = false;
    }
}
