/*
 * Background task that initializes the shared sound manager, adds the sounds and starts playback
 * away from the UI thread. The static soundsLoading flag is true while that work runs.
 */
package com.melvinor.snoopyJP;

import android.os.AsyncTask;
import android.util.Log;

class SoundLoadTask extends AsyncTask<String, Void, Void> {

	public SoundLoadTask() {
		Log.d("Sound Task", "Load Sounds");
	}

	@Override
	protected void onPreExecute() {
	}

	@Override
	protected Void doInBackground(String... params) {
		Log.d("Sound TASK", "DO IN BG");
		if(SnoopysStreetFairActivity.soundManager != null){
			SnoopysStreetFairActivity.soundsLoading = true;

			SnoopysStreetFairActivity.soundManager.init(SnoopysStreetFairActivity.appContext);
			// The static field is read again after init. Sounds are added and played only if it is
			// still set.
			if (SnoopysStreetFairActivity.soundManager != null) {
				SnoopysStreetFairActivity.addSounds();
				SnoopysStreetFairActivity.soundManager.startPlayback();
			}
			SnoopysStreetFairActivity.soundsLoading = false;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		Log.d("Sound TASK", "POST EXECUTE");
	}
}
