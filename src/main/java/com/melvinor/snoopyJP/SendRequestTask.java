package com.melvinor.snoopyJP;

import android.os.AsyncTask;

/**
 * Calls urlManager.loadInfoBar with the URL passed to the constructor, off the UI thread. The
 * execute parameters are ignored and nothing happens on completion.
 */
class SendRequestTask extends AsyncTask<String, Void, Void> {

    String request;

    public SendRequestTask(String request) {

        this.request = request;
    }

    protected Void sendRequest(String... strings) {

        SnoopysStreetFairActivity.urlManager.loadInfoBar(request);

        return null;
    }

    protected void onSendRequestDone(Void result) {

    }

    @Override
    protected Void doInBackground(String... params) {
        return sendRequest(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onSendRequestDone(result);
    }

    @Override
    protected void onPreExecute() {

    }

}
