package com.melvinor.snoopyJP;

import android.content.DialogInterface;
import android.util.Log;

/**
 * Logs the exit and forces the game to exit.
 */
class ExitDialogListener implements DialogInterface.OnClickListener {

   final SnoopysStreetFairActivity activity;

    ExitDialogListener(SnoopysStreetFairActivity activity2) {
        this.activity = activity2;
    }

    @Override
    public void onClick(DialogInterface paramDialogInterface, int paramInt) {
        Log.e("==================","===============");
        Log.e("==================","===============");
        Log.e("SNOOPY STREET FAIR","!!!!! EXIT !!!!!");
        Log.e("==================","===============");
        Log.e("==================","===============");

        activity.forceGameExit( true);
    }
}
