package com.siemens.siara.asset;

import android.content.DialogInterface;

/**
 * Listener to clear the fragment's datePickerOpen flag after the date dialog of an asset has been dismissed.
 */
class MaintenanceDateDismissListener implements DialogInterface.OnDismissListener {

    final MaintenanceDateTouchListener touchListener;

    MaintenanceDateDismissListener(MaintenanceDateTouchListener touchListener) {
        this.touchListener = touchListener;
    }

    /**
     * Dismissal follows both a chosen date and a cancel, so the flag is cleared either way.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        touchListener.fragment.datePickerOpen = false;
    }
}
