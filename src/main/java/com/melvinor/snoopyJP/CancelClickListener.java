/*
 * On a click, sets cancelRequested on the task's owner. The verification read loop checks that
 * flag after every buffer it reads.
 */
package com.melvinor.snoopyJP;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final ZipVerifyTask task;

    CancelClickListener(ZipVerifyTask task) {

        this.task = task;
    }

    @Override
    public void onClick(View v) {

        task.owner.cancelRequested = true;
    }
}
