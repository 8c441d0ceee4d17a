/*
 * Process-wide entry point that stores SDK configuration and hands slow work to background
 * threads. initialize records the media id, key and options in SdkConfig, then starts SetupTask on
 * a fresh single-thread executor. requestReward packs its arguments into a Bundle and starts
 * OpenOfferWallTask the same way. Each executor is shut down right after its task is submitted, so
 * that task still runs but the executor accepts no more.
 */
package net.jalnedor.appdriver.sdk.communication;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.jalnedor.appdriver.sdk.AppDriverConfig;

public final class AppDriverManager {

	private static AppDriverManager instance = null;

	private AppDriverManager() {

	}

	public static synchronized AppDriverManager getInstance() {
		if (instance == null) {
			instance = new AppDriverManager();
		}
		return instance;
	}

	/**
	 * Uses the application context so the stored config outlives the activity. With no config,
	 * mode 0 is stored and the option setters are skipped.
	 */
	private void setup(Activity activity, int mediaId, String mediaKey, int debug, AppDriverConfig config) {
		try {
			Context applicationContext = activity.getApplicationContext();
			if (config != null) {
				SdkConfig.setConfig(applicationContext, mediaId, mediaKey, config.mode, debug);
				SdkConfig.getInstance(applicationContext).setOption(config.option);
				SdkConfig.getInstance(applicationContext).setRegisterOnlyOnWifi(config.registerOnlyOnWifi);
				SdkConfig.getInstance(applicationContext).setPerformanceMode(config.performanceMode);
			} else {
				SdkConfig.setConfig(applicationContext, mediaId, mediaKey, 0, debug);
			}
			ExecutorService executor = Executors.newSingleThreadExecutor();
			executor.execute(new SetupTask(this, applicationContext, activity));
			executor.shutdown();
		} catch (RequestParseException e) {
			Log.e("appdriver-log", "AppDriver SDK setup failed", e);
		} catch (Throwable t) {
			Log.e("appdriver-log", "AppDriver SDK internal error", t);
		}
	}

	private void openOfferWall(Activity activity, Bundle bundle) {
		ExecutorService executor = Executors.newSingleThreadExecutor();
		executor.execute(new OpenOfferWallTask(this, activity, bundle));
		executor.shutdown();
	}

	public final void requestReward(Activity activity, int mediaId, String identifier) {
		Bundle bundle = new Bundle();
		bundle.putInt("media_id", mediaId);
		bundle.putString("identifier", identifier);
		// The enum travels as its name; SupportActivity turns it back into the type with valueOf.
		bundle.putString("requestType", RequestType.REWARD_INDEX_I.name());
		openOfferWall(activity, bundle);
	}

	public final void initialize(Activity activity, int mediaId, String mediaKey, AppDriverConfig config) {
		// debug is always passed as 0 from here.
		setup(activity, mediaId, mediaKey, 0, config);
	}

}
