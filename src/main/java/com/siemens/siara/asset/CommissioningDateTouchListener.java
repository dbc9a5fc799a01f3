/*
 * Opens a date picker for the commissioning date when its field is touched, preset to the stored
 * date or to today, and hands the result to the given date-set listener. The fragment's
 * datePickerOpen flag, which CommissioningDateDismissListener clears, stops a second dialog from
 * opening.
 */
package com.siemens.siara.asset;

import android.app.DatePickerDialog;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

/**
 * Listener to open the date selection dialog for an asset.
 */
class CommissioningDateTouchListener implements View.OnTouchListener {

    final AssetEditFragment fragment;

    final DatePickerDialog.OnDateSetListener dateSetListener;


    CommissioningDateTouchListener(AssetEditFragment fragment, DatePickerDialog.OnDateSetListener dateSetListener) {
        this.fragment = fragment;
        this.dateSetListener = dateSetListener;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // One tap sends several touch events, and the flag lets only the first of them open a
        // dialog.
        if (!fragment.datePickerOpen) {
            fragment.datePickerOpen = true;
            fragment.hideKeyboard(v);
            Calendar c = Calendar.getInstance();
            if (fragment.commissioningDate != null) {
                c.setTime(fragment.commissioningDate);
            }
            DatePickerDialog dialog = new DatePickerDialog(fragment.getActivity(), dateSetListener, c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            dialog.setOnDismissListener(new CommissioningDateDismissListener(this));
            dialog.show();

        }
        // Consuming every touch keeps the field from handling it itself.
        return true;
    }

}
