package com.melvinor.snoopyJP;

import android.content.DialogInterface;

/**
 * Behaves exactly like DownloadConfirmListener and also reports result 1.
 */
class DownloadConfirmListener2 implements DialogInterface.OnClickListener {
    final SnoopysStreetFairActivity activity;

    DownloadConfirmListener2(SnoopysStreetFairActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        activity.setDownloadViewResult(1);
    }
}
