package com.melvinor.snoopyJP;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Passes the URL, payload, retry count, timeout and load flags to urlManager.request off the UI
 * thread. The execute parameters are ignored.
 */
class NewRequestTask extends AsyncTask<String, Void, Void> {

    String endpoint;
    String payload = "";
    int retries;
    long timeout;
    int flags;

    public NewRequestTask(String url, String data, int retryMax, long requestTimeout, int urlLoadFlags) {

        endpoint = url;
        payload = data;
        retries = retryMax;
        timeout = requestTimeout;
        flags = urlLoadFlags;
        // Log.d with a null payload would fail, so data should not be null.
        Log.d("INSIDE NEWREQUESTTASK", payload);
    }

    protected Void sendNewRequest(String... strings) {

        SnoopysStreetFairActivity.urlManager.sendServerRequest(endpoint, payload, retries, timeout, flags);
        return null;
    }

    protected void onNewRequestDone(Void result) {

    }

    @Override
    protected Void doInBackground(String... params) {
        return sendNewRequest(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onNewRequestDone(result);
    }

    @Override
    protected void onPreExecute() {

    }

}
