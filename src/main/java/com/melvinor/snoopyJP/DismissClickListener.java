/*
 * On a click, removes the owner's downloader view from the activity's main layout and then calls
 * onZipVerified. ZipVerifyTask installs this listener after a successful check.
 */
package com.melvinor.snoopyJP;

import android.view.View;

class DismissClickListener implements View.OnClickListener {

    final ZipVerifyTask task;

    DismissClickListener(ZipVerifyTask task) {

        this.task = task;
    }

    @Override
    public void onClick(View v) {

        SnoopysStreetFairActivity.mainLayout.removeView(task.owner.downloaderView);
        task.owner.onZipVerified();
    }
}
