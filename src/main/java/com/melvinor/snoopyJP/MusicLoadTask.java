/*
 * The background step only logs and returns null, and the completion step logs on the UI thread.
 * No data is read or stored.
 */
package com.melvinor.snoopyJP;

import android.os.AsyncTask;
import android.util.Log;

class MusicLoadTask extends AsyncTask<String, Void, Void> {

    public MusicLoadTask() {

    }

    /**
     * The arguments are ignored.
     */
    protected Void loadMusic(String... strings) {

        Log.d("----", "----");
        Log.d("ASYNCH MUSIC TASK", "INSIDE BG THREAD");
        Log.d("---", "---");

        return null;
    }

    protected void onMusicLoaded(Void v) {
        Log.d("======", "======");
        Log.d("Music Task Returned", "I hope");
        Log.d("======", "======");
    }

    @Override
    protected Void doInBackground(String... params) {
        return loadMusic(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onMusicLoaded(result);
    }

    @Override
    protected void onPreExecute() {

    }

}
