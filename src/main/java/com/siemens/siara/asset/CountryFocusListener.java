package com.siemens.siara.asset;

import android.content.Intent;
import android.view.View;

import com.siemens.siara.activities.BaseActivity;
import com.siemens.siara.activities.ValueSelectionActivity;

/**
 * This listener handles interaction with the country field. It opens the country selection
 * when the field gets the focus.
 */
class CountryFocusListener implements View.OnFocusChangeListener {

    final MyInfoEditFragment fragment;

    final String[] countries;

    CountryFocusListener(MyInfoEditFragment fragment, String[] countries) {
        this.fragment = fragment;
        this.countries = countries;
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        ((BaseActivity) fragment.getActivity()).hideSoftKeyboardForView(v);
        if (hasFocus) {
            Intent intent = new Intent(v.getContext(), ValueSelectionActivity.class);
            // The whole country list is passed to the selection screen.
            intent.putExtra("values", countries);
            // Request code 1 is the one MyInfoEditFragment.onActivityResult handles. There,
            // "selectedValue" becomes the country code.
            fragment.startActivityForResult(intent, 1);
        }
    }
}
