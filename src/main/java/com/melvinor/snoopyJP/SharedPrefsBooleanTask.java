/*
 * Writes one boolean under key into the activity's static optionsPrefs on a worker thread. commit
 * completes the write inside doInBackground, and there is no completion callback.
 */
package com.melvinor.snoopyJP;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

class SharedPrefsBooleanTask extends AsyncTask<String, Void, Void> {

    String key = null;
    boolean value;
    SharedPreferences.Editor editor;

    public SharedPrefsBooleanTask(String keyName, boolean newValue) {

        key = keyName;
        value = newValue;
        Log.d("START SharedPrefsTaskBool", key);
    }

    protected Void saveBoolean(String... params) {
        Log.d("DO SharedPrefsTaskBool", "Key=" + key);
        // A new editor is taken on each run. The key and value are fixed at construction.
        editor = SnoopysStreetFairActivity.optionsPrefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
        return null;
    }

    @Override
    protected Void doInBackground(String... params) {
        return saveBoolean(params);
    }
}
