package com.melvinor.snoopyJP;

import android.content.DialogInterface;

/**
 * Closes the dialog and does nothing else.
 */
class EmptyDialogListener2 implements DialogInterface.OnClickListener {
    final SnoopysStreetFairActivity activity;

    EmptyDialogListener2(SnoopysStreetFairActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        // 何もしない
    }
}
