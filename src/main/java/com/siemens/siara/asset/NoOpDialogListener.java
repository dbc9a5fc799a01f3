/*
 * Button handler that does nothing; the alert dialog still closes on its own after the press.
 */
package com.siemens.siara.asset;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
    final BaseRefreshFragment owner;

    NoOpDialogListener(BaseRefreshFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //do nothing
    }
}
