/*
 * Keeps the fragment's device type in step with the type spinner. Entry 0 becomes null, a changed
 * type clears the chosen model and its text, and the model choices are rebuilt for the new type.
 */
package com.siemens.siara.asset;

import android.view.View;
import android.widget.AdapterView;

import com.siemens.siara.R;

class DeviceTypeSelectionListener implements AdapterView.OnItemSelectedListener {

    final AssetEditFragment fragment;

    DeviceTypeSelectionListener(AssetEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String[] deviceTypeValues = fragment.getResources().getStringArray(R.array.asset_device_type_values);
        String selVal = position == 0 ? null : deviceTypeValues[position];
        // clear the current model if the device type has changed
        if (!fragment.valuesEqual(fragment.deviceType, selVal)) {
            fragment.model = null;
            fragment.modelEdit.setText(null);
        }
        fragment.deviceType = selVal;
        fragment.updateModelValues();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
