/*
 * The fields are set once in the constructor and read on the worker thread. onPostExecute does
 * nothing, so the caller gets no result or completion signal.
 */
package com.melvinor.snoopyJP;

import android.os.AsyncTask;
import android.util.Log;

/**
 * Passes the URL, query, callback id, pointer and post flag to urlManager.sendServerRequest off
 * the UI thread. The execute parameters are ignored.
 */
class NewRequestTask extends AsyncTask<String, Void, Void> {

    String endpoint;
    /**
     * The empty default is always overwritten by the constructor's data argument.
     */
    String payload = "";
    int whichRequest;
    long pointer;
    int post;

    public NewRequestTask(String url, String data, int callback, long requestPointer, int postFlag) {

        endpoint = url;
        payload = data;
        whichRequest = callback;
        pointer = requestPointer;
        post = postFlag;
        // Logs the payload on the thread that builds the task, before it executes.
        Log.d("INSIDE NEWREQUESTTASK", payload);
    }

    protected Void sendNewRequest(String... strings) {

        SnoopysStreetFairActivity.urlManager.sendServerRequest(endpoint, payload, whichRequest, pointer, post);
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
