/*
 * Waits after a resume until the keyguard is gone, then turns sound back on at full volume.
 */
package com.melvinor.snoopyJP;

import android.app.KeyguardManager;
import android.content.Context;
import android.util.Log;

class SoundUnlockTask implements Runnable {
    final SnoopysStreetFairActivity activity;

    SoundUnlockTask(SnoopysStreetFairActivity snoopysStreetFairActivity) {
        activity = snoopysStreetFairActivity;
    }

    @Override
    public void run() {
        // Does nothing once lockedOnResume is false, so later runs of a posted instance have no
        // effect.
        if (activity.lockedOnResume) {
            boolean locked;

            KeyguardManager km = (KeyguardManager) SnoopysStreetFairActivity.appContext
                    .getSystemService(Context.KEYGUARD_SERVICE);
            locked = km.inKeyguardRestrictedInputMode();

            if (locked) {
                // Still locked: checks again in 4 seconds, reposting itself on lockHandler until
                // the screen is unlocked.
                activity.lockHandler.postDelayed(this, 4000L);
            } else {
                // Sound is enabled before both volumes are set to full, and the flag is cleared
                // last, which stops the polling.
                SnoopysStreetFairActivity.soundManager.setEnabled( true );
                CC_Android.fromNative_setVolumeAllEffect(1f);
                CC_Android.fromNative_setMusicVolume(0, 1f);

                activity.lockedOnResume = false;
                Log.e("soundTimerForLockView",
                        "unlocked@@@@@@@@@volume change:::::");
            }
        }

    }
}
