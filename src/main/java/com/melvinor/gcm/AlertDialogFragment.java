/*
 * Turns the notification fields carried in an intent into a modal alert with a title, a message
 * and buttons. newInstance copies the fields into the fragment arguments so a recreated fragment
 * can rebuild the same dialog. onCreateDialog fills blank fields from app resources, and
 * destroying the fragment finishes the host activity.
 */
package com.melvinor.gcm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.melvinor.snoopyJP.R;
import com.melvinor.snoopyJP.SnoopysStreetFairActivity;

public class AlertDialogFragment extends DialogFragment {
	public static AlertDialogFragment newInstance(Intent intent) {
		NotificationData notificationData = NotificationData.fromIntent(intent);
		AlertDialogFragment frag = new AlertDialogFragment();
		// The fragment manager keeps arguments across recreation, unlike plain fields. The
		// NotificationData getters return "" rather than null, so each key is present.
		Bundle args = new Bundle();
		args.putString("title", notificationData.getTitle());
		args.putString("ok", notificationData.getOk());
		args.putString("cancel", notificationData.getCancel());
		args.putString("message", notificationData.getMessage());
		frag.setArguments(args);
		return frag;
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Log.w("AlertDialogFragment", "AlertDialogFragment onCreateDialog 0");
		Bundle bundle = getArguments();
		// A fragment created without newInstance has no arguments and fails here.
		if (bundle == null) {
			throw new NullPointerException("AlertDialogFragment has no message.");
		}
		String title = bundle.getString("title");
		String ok = bundle.getString("ok");
		String cancel = bundle.getString("cancel");
		String message = bundle.getString("message");

		Log.w("AlertDialogFragment", "AlertDialogFragment onCreateDialog 1");

		// A blank title or button label falls back to the app name or to the localized OK and
		// Cancel strings. A blank message is shown as it is.
		if (title == null || "".equals(title)) {
			title = getResources().getString(R.string.app_name);
		}
		if (ok == null || "".equals(ok)) {
			ok = getResources().getString(R.string.RN_Ok);
		}
		if (cancel == null || "".equals(cancel)) {
			cancel = getResources().getString(R.string.RN_Cancel);
		}
				
		// setCancelable(false) stops the back key and outside touches from dismissing the dialog,
		// so the user has to press a button.
		AlertDialog.Builder builder =  new AlertDialog.Builder(this.getActivity())
				.setTitle(title)
	            .setIcon(R.drawable.game_icon)
	            .setMessage(message)
	            .setCancelable(false);
		
		// OK opens the game, as a tap on the notification does.
		builder.setPositiveButton(ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				startActivity(new Intent(getActivity(), SnoopysStreetFairActivity.class));
			}
		});
		if (cancel != null && !"".equals(cancel)) {
			builder.setNegativeButton(cancel, new CancelClickListener(this));
		}

		AlertDialog dialog = builder.create();

		Log.w("AlertDialogFragment", "AlertDialogFragment onCreateDialog 2");
		
	    return dialog;
	}
	

	@Override
	public void onDestroy() {
	    super.onDestroy();
	    Log.d("AlertDialogFragment", "AlertDialogFragment onStop");
	    FragmentActivity activity = this.getActivity();
	    // Ending the host activity together with the fragment runs its onDestroy, which gives back
	    // the wake lock before its timeout.
	    activity.finish();
	}
}
