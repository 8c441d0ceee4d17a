/*
 * Registers the device for cloud messaging on a background thread, stores the registration ID on
 * the activity and sends it to the backend. It returns a log message describing either success or
 * the I/O error.
 */
package com.melvinor.snoopyJP;

import android.os.AsyncTask;
import android.util.Log;

import com.melvinor.gcm.GcmUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

class GcmRegisterTask extends AsyncTask {
    final SnoopysStreetFairActivity activity;

    GcmRegisterTask(SnoopysStreetFairActivity activity) {
        this.activity = activity;
    }

    /**
     * Creates the messaging instance once and keeps it on the activity. register blocks, so this
     * must run off the UI thread. Only IOException is caught; any other exception leaves
     * doInBackground.
     */
    protected String registerInBackground(Void... params) {
        String msg = "";
        try {
	    	if (activity.gcm == null) {
	    		activity.gcm = GoogleCloudMessaging.getInstance(SnoopysStreetFairActivity.appContext);
	    	}
	    	String SENDER_ID = GcmUtil.getGameAppId( SnoopysStreetFairActivity.appContext );
	        Log.i("SnoopyStreetFair-GCM", "sender ID=" + SENDER_ID);

	        activity.gcmRegistrationId = activity.gcm.register(SENDER_ID);
	        msg = "Device registered, registration ID=" + activity.gcmRegistrationId;
	        Log.i("SnoopyStreetFair-GCM", msg);

            activity.sendRegistrationIdToBackend( SnoopysStreetFairActivity.appContext, activity.gcmRegistrationId );
	        
        } catch (IOException ex) {
        		msg = "Error :" + ex.getMessage();
        		Log.w("SnoopyStreetFair-GCM", msg, ex);
        }
        return msg;
    }

    /**
     * Empty hook run on the UI thread with the message; a subclass must override it to see the
     * result.
     */
    protected void onRegistrationResult(String msg) {
    }
    


	@Override
	protected Object doInBackground(Object... params) {
		return registerInBackground((Void[])params);
	}

	@Override
		protected void onPostExecute(Object result) {
			onRegistrationResult((String)result);
		}
}
