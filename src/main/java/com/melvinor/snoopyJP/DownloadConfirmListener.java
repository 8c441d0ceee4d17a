/*
 * Dialog click handler that reports result 1 to the activity's download view, whichever button it
 * is attached to.
 */
package com.melvinor.snoopyJP;

import android.content.DialogInterface;

class DownloadConfirmListener implements DialogInterface.OnClickListener {
    final SnoopysStreetFairActivity activity;

    DownloadConfirmListener(SnoopysStreetFairActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.setDownloadViewResult(1);
    }
}
