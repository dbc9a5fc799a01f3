/*
 * Opens a date picker for the maintenance date when its field is touched, preset to the stored
 * maintenanceDate or to today. The fragment's datePickerOpen flag guards against stacked dialogs,
 * and both MaintenanceDateDismissListener and MaintenanceDateSetListener clear it.
 */
package com.siemens.siara.asset;

import android.app.DatePickerDialog;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

/**
 * Listener to open the date selection dialog for an asset.
 */
class MaintenanceDateTouchListener implements View.OnTouchListener {


    final DatePickerDialog.OnDateSetListener dateSetListener;

    final AssetEditFragment fragment;


    MaintenanceDateTouchListener(AssetEditFragment fragment, DatePickerDialog.OnDateSetListener dateSetListener) {
        this.fragment = fragment;
        this.dateSetListener = dateSetListener;
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each touch event of one tap reaches here, and only the first opens a dialog while the
        // flag is set.
        if (!fragment.datePickerOpen) {
            fragment.datePickerOpen = true;
            fragment.hideKeyboard(v);
            Calendar c = Calendar.getInstance();
            if (fragment.maintenanceDate != null) {
                c.setTime(fragment.maintenanceDate);
            }
            DatePickerDialog dialog = new DatePickerDialog(fragment.getActivity(), dateSetListener, c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
            dialog.setOnDismissListener(new MaintenanceDateDismissListener(this));
            dialog.show();
        }
        // Every touch is consumed, so the field never handles it itself.
        return true;
    }

}
