/*
 * Calls the activity's static mouseUp with the stored coordinates and button on a worker thread,
 * then clears retryEnabled on the UI thread.
 */
package com.melvinor.snoopyJP;

import android.os.AsyncTask;

class MouseUpTask extends AsyncTask<String, Void, Void> {

    float x;
    float y;
    int button;

    public MouseUpTask(float x, float y, int button) {

        this.x = x;
        this.y = y;
        this.button = button;
    }

    protected Void performMouseUp(String... strings) {

        // The third argument is always 0, and only x, y and button vary per task.
        SnoopysStreetFairActivity.mouseUp(x, y, 0, button);

        return null;
    }

    protected void onMouseUpDone(Void result) {

        // retryEnabled is cleared only after mouseUp has returned on the worker thread.
        SnoopysStreetFairActivity.retryEnabled = false;
        int delayMillis = (int) (System.currentTimeMillis() - SnoopysStreetFairActivity.mouseUpTime);
    }

    @Override
    protected Void doInBackground(String... params) {
        return performMouseUp(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onMouseUpDone(result);
    }

    @Override
    protected void onPreExecute() {

    }

}
