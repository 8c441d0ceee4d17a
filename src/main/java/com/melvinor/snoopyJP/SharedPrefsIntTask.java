/*
 * Stores one int under key in the activity's static optionsPrefs on a worker thread. commit
 * finishes the write within doInBackground, and no completion step is defined.
 */
package com.melvinor.snoopyJP;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

class SharedPrefsIntTask extends AsyncTask<String, Void, Void> {

    String key = null;
    int value;
    SharedPreferences.Editor editor;

    public SharedPrefsIntTask(String keyName, int newValue) {

        key = keyName;
        value = newValue;
        Log.d("START SharedPrefsTaskInt", key);
    }

    protected Void saveInt(String... params) {
        Log.d("DO SharedPrefsTaskInt or Uint", "Key=" + key);
        // The editor is obtained on each run. The key and value come from the constructor.
        editor = SnoopysStreetFairActivity.optionsPrefs.edit();
        editor.putInt(key, value);
        editor.commit();
        return null;
    }

    @Override
    protected Void doInBackground(String... params) {
        return saveInt(params);
    }
}
