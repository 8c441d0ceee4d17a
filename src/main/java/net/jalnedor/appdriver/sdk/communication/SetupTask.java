/*
 * Background part of SDK setup. It loads settings and status into SdkConfig. When the mode is
 * non-zero, it copies tracking values from the data URI of the launching intent into LocalStore.
 * It then queues achieve requests on a TaskRunner chosen by the mode bits and runs that runner on
 * another single-thread executor. Any exception is logged, not propagated.
 */
package net.jalnedor.appdriver.sdk.communication;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class SetupTask implements Runnable {

	private AppDriverManager manager;

	private Context context;

	/**
	 * Only its launching intent is read, to pick up deep-link query values.
	 */
	private Activity activity;

	SetupTask(AppDriverManager manager, Context context, Activity activity) {
		this.manager = manager;
		this.context = context;
		this.activity = activity;
	}

	@Override
	public final void run() {
		Log.i("appdriver-log", "AppDriver SDK setup start");
		try {
			SdkConfig.getInstance(context).loadSettings();
			SdkConfig.getInstance(context).loadStatus();
			// Mode 0 skips everything after loading, including the end log.
			if (SdkConfig.getInstance(context).getMode() != 0) {
				Uri data = activity.getIntent().getData();
				if (data != null) {
					LocalStore localStore = new LocalStore(activity);
					localStore.put("click_id", data.getQueryParameter("click_id"));
					localStore.put("identifier", data.getQueryParameter("cookie_identifier"));
					localStore.put("user", data.getQueryParameter("user"));
					// Each value is whatever getQueryParameter returns, which is null when that
					// parameter is absent.
					localStore.put("advertisement", data.getQueryParameter("advertisement"));
				}
				RequestResultFactory resultFactory = new RequestResultFactory(context);
				Context contxt = (Context) resultFactory.contextRef.get();
				// Queuing is skipped if the factory's weak reference has already been cleared.
				if (contxt != null) {
					TaskRunner runner = resultFactory.createResult(contxt);
					// the mode is a bit mask selecting which achieve requests are queued
					int mode = SdkConfig.getInstance(contxt).getMode();
					// Negative modes also reach the warning branch. For example, mode 3 queues
					// GyroAchieveRequest and then AchieveRequest, while mode 1 queues only
					// AchieveRequest.
					if (mode > 0) {
						if ((mode & 2) == 2) {
							runner.enqueue(new GyroAchieveRequest());
						}
						if ((mode & 1) == 1) {
							runner.enqueue(new AchieveRequest());
						}
						ExecutorService executor = Executors.newSingleThreadExecutor();
						executor.execute(runner);
						executor.shutdown();
					} else {
						Log.w("appdriver-log", "can not execute under indicated mode");
					}
				}
				Log.i("appdriver-log", "AppDriver SDK setup end");
			} 
		} catch (RequestParseException e) {
			Log.e("appdriver-log", "AppDriver SDK setup failed", e);
		} catch (Throwable t) {
			Log.e("appdriver-log", "AppDriver SDK internal error", t);
		}
	}

}
