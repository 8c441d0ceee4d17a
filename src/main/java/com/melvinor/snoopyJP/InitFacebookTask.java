/*
 * Runs the setup through doInBackground into initFacebook and only logs in onPostExecute. The
 * execute parameters and the Void result carry nothing, so facebook and facebookSession are
 * assigned only once the worker thread has run.
 */
package com.melvinor.snoopyJP;

import android.os.AsyncTask;
import android.util.Log;

import com.melvinor.facebook.FacebookSession;

/**
 * Creates the FacebookSession and the MelvinorFacebook wrapper on a background thread and stores
 * both in static fields of the activity.
 */
class InitFacebookTask extends AsyncTask<String, Void, Void> {

    public InitFacebookTask() {

    }

    protected Void initFacebook(String... strings) {

        Log.d("----", "----");
        Log.d("SnoopysStreetFairActivity::InitFBTask", "INSIDE BG THREAD");
        Log.d("----", "----");

        // The session is created first because the wrapper on the next line is constructed from
        // it.
        SnoopysStreetFairActivity.facebookSession = new FacebookSession("YOUR_FACEBOOK_APP_ID");
        SnoopysStreetFairActivity.facebook = new MelvinorFacebook(SnoopysStreetFairActivity.facebookSession);

        return null;
    }

    protected void onFacebookInitDone(Void v) {

        Log.d("======", "======");
        Log.d("SnoopysStreetFairActivity::InitFBTaskTask::onPostExecute", "Returned I hope");
        Log.d("======", "======");
    }

    /**
     * The parameters are passed on, but initFacebook never reads them.
     */
    @Override
    protected Void doInBackground(String... params) {
        return initFacebook(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onFacebookInitDone(result);
    }

    @Override
    protected void onPreExecute() {

    }

}
