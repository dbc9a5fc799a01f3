package com.siemens.siara.asset;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Callback that is executed after the date on an asset has been set.
 */
class MaintenanceDateSetListener implements DatePickerDialog.OnDateSetListener {

    final AssetEditFragment fragment;

    MaintenanceDateSetListener(AssetEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        // The month is zero-based on both sides, so it passes through unchanged. The hour and
        // minute are taken from the current time.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, monthOfYear);
        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        // Stored before the text is updated, because setDateText is given the new value.
        fragment.maintenanceDate = c.getTime();
        fragment.setDateText(fragment.maintenanceDateEdit, fragment.maintenanceDate);
        fragment.datePickerOpen = false;
    }

}
