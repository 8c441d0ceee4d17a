package net.jalnedor.appdriver.sdk.communication;

import android.util.Log;

/**
 * Tells, on the main thread, that the requests of a runner were all sent.
 */
final class MainThreadNotifier implements Runnable {

	private final TaskRunner runner;

	MainThreadNotifier(TaskRunner runner) {
		this.runner = runner;
	}

	@Override
	public final void run() {
		// Only logs the runner's uid; nothing else is notified.
		Log.i("appdriver-log", "requests complete: " + runner.uid);
	}

}
