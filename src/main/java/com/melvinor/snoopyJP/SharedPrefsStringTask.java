/*
 * Stores one string under key in the activity's static optionsPrefs on a worker thread. commit
 * makes the write finish within doInBackground, and nothing runs on completion.
 */
package com.melvinor.snoopyJP;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

class SharedPrefsStringTask extends AsyncTask<String, Void, Void> {

    String key = null;
    String value;
    SharedPreferences.Editor editor;

    public SharedPrefsStringTask(String keyName, String newValue) {

        key = keyName;
        value = newValue;
        Log.d("START SharedPrefsTaskString", key);
    }

    protected Void saveString(String... params) {
        Log.d("DO SharedPrefsTaskBool", "Key=" + key);
        // A new editor is taken on each run. The key and value come from the constructor.
        editor = SnoopysStreetFairActivity.optionsPrefs.edit();
        editor.putString(key, value);
        editor.commit();
        return null;
    }

    @Override
    protected Void doInBackground(String... params) {
        return saveString(params);
    }
}
