/*
 * Writes the date chosen in the commissioning dialog into the edit fragment, both as its stored
 * commissioningDate and as the text of its edit field.
 */
package com.siemens.siara.asset;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Callback that is executed after the date on an asset has been set.
 */
class CommissioningDateSetListener implements DatePickerDialog.OnDateSetListener {

    final AssetEditFragment fragment;

    CommissioningDateSetListener(AssetEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

        // Starts from the current moment, so year, month and day are replaced but the time of day
        // is that of the pick.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, monthOfYear);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        fragment.commissioningDate = c.getTime();
        fragment.setDateText(fragment.commissioningDateEdit, fragment.commissioningDate);
    }

}
