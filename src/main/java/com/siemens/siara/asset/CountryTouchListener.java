/*
 * Lets the country field react to touches as usual while keeping the soft keyboard hidden.
 */
package com.siemens.siara.asset;

import android.view.MotionEvent;
import android.view.View;

import com.siemens.siara.activities.BaseActivity;

/**
 * Touch/click listener for the country edit field. This hides the keyboard.
 *
 */
class CountryTouchListener implements View.OnTouchListener {

    final MyInfoEditFragment fragment;

    CountryTouchListener(MyInfoEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Running the view's own handler keeps taps focusing the field, which triggers
        // CountryFocusListener; returning true stops a second default pass.
        v.onTouchEvent(event);
        BaseActivity activity = (BaseActivity) fragment.getActivity();

        activity.hideSoftKeyboardForView(v);
        return true;
    }
}
