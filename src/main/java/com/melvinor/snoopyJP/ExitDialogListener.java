/*
 * Dialog button handler that writes a banner at error level to the log and then asks the activity
 * to force the game to exit.
 */
package com.melvinor.snoopyJP;

import android.content.DialogInterface;
import android.util.Log;

class ExitDialogListener implements DialogInterface.OnClickListener {

   final SnoopysStreetFairActivity activity;

    ExitDialogListener(SnoopysStreetFairActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Log.e("==================","===============");
        Log.e("==================","===============");
        Log.e("SNOOPY STREET FAIR","!!!!! EXIT !!!!!");
        Log.e("==================","===============");
        Log.e("==================","===============");

        // Runs for any button this listener is attached to, because which is never read.
        activity.forceGameExit( true);
    }
}
