/*
 * Wakes the device and shows a push alert over the lock screen, hosting the dialog that
 * AlertDialogFragment builds from this activity's launch intent. The wake lock and keyguard lock
 * live in static fields, and onDestroy hands back whichever of them is still present.
 */
package com.melvinor.gcm;

import android.app.KeyguardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

public class AlertDialogActivity extends FragmentActivity {
	// ウェイクロック
	public static PowerManager.WakeLock wakeLock = null;
	// キーロック
	public static KeyguardManager.KeyguardLock keyguardLock = null;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("AlertDialogActivity", "AlertDialogActivity onCreate 0");		
		
		PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK |
				PowerManager.FULL_WAKE_LOCK|
				PowerManager.ACQUIRE_CAUSES_WAKEUP|
				PowerManager.ON_AFTER_RELEASE, "FindMyPhone");
		// The 10000 ms timeout releases the lock by itself after ten seconds even if onDestroy
		// never runs. ON_AFTER_RELEASE keeps the screen lit briefly after that.
		wakeLock.acquire(10000L);
		
		// フラグを追加
		Window wnd = this.getWindow();
		// These flags let the window draw over the lock screen and dismiss a non-secure keyguard,
		// so the alert can be seen without unlocking.
		int flags =
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
		wnd.addFlags(flags);

		DialogFragment newFragment = AlertDialogFragment.newInstance(this.getIntent());
        newFragment.show(getSupportFragmentManager(), "alert_dialog");
		
		
		Log.i("AlertDialogActivity", "AlertDialogActivity onCreate 1");
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.i("AlertDialogActivity", "AlertDialogActivity onDestroy");		
		
		// isHeld skips a lock whose timeout has already released it.
		if (wakeLock != null && wakeLock.isHeld()) {
			Log.i("AlertDialogActivity", "AlertDialogActivity onDestroy 1");
			try {
				wakeLock.release();
			} catch(Exception e) {
			}
			wakeLock = null;
		}		
		
		if (keyguardLock != null) {
			Log.i("AlertDialogActivity", "AlertDialogActivity onDestroy 2");
			try {
				keyguardLock.reenableKeyguard();
			} catch(Exception e) {
			}
			keyguardLock = null;
		}
	}
	
}
