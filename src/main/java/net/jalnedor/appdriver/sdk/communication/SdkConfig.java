package net.jalnedor.appdriver.sdk.communication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The SDK's settings: the media the game set it up with, the options of its config, and the
 * store and server status loaded at each start. One instance per application.
 */
public final class SdkConfig {

	/** The ad server; a test or the launcher points it at a local server. */
	public static String serverUrl = "http://gyro.appdriver.jp/";

	/**
	 * Replaced whole by each setConfig call.
	 */
	private static SdkConfig instance = null;

	private final Context context;

	final int mediaId;

	final String mediaKey;

	private final int mode;

	private final int debug;

	private int option;

	private boolean registerOnlyOnWifi;

	private int performanceMode;

	private LocalStore settings = null;

	private boolean serverAvailable = true;

	private SdkConfig(Context context, int mediaId, String mediaKey, int mode, int debug) {
		this.context = context;
		this.mediaId = mediaId;
		this.mediaKey = mediaKey;
		this.mode = mode;
		this.debug = debug;
	}

	public static synchronized void setConfig(Context context, int mediaId, String mediaKey, int mode, int debug) {
		// A second call drops the old instance together with its options, settings and server
		// status.
		instance = new SdkConfig(context, mediaId, mediaKey, mode, debug);
	}

	public static synchronized SdkConfig getInstance(Context context) throws RequestParseException {
		// Requests need the media key, so any use before setConfig fails here.
		if (instance == null) {
			throw new RequestParseException("AppDriver SDK is not initialized");
		}
		return instance;
	}

	public void setOption(int option) {
		this.option = option;
	}

	public void setRegisterOnlyOnWifi(boolean registerOnlyOnWifi) {
		this.registerOnlyOnWifi = registerOnlyOnWifi;
	}

	public void setPerformanceMode(int performanceMode) {
		this.performanceMode = performanceMode;
	}

	public int getMode() {
		return mode;
	}

	public boolean isSandbox() {
		// Any nonzero debug value means sandbox.
		return debug != 0;
	}

	public String getAppId() {
		return String.valueOf(mediaId);
	}

	public String getUserId() {
		// Reads the store again on each call. The result is null until a user ID is saved.
		return new LocalStore(context).getString("user", null);
	}

	public LocalStore getSettings() {
		// Null until loadSettings runs.
		return settings;
	}

	public void loadSettings() {
		settings = new LocalStore(context);
	}

	/**
	 * Asks the server's super switch; once it answers 401 the server stays unavailable for this
	 * version of the app.
	 */
	public void loadStatus() {
		SuperSwitchRequest request = new SuperSwitchRequest();
		new ApiCall(context, request).execute();
		// The switch is read from the store after execute returns. A stored "off" keeps the server
		// unavailable even when this call fails.
		serverAvailable = !request.isDisabled(context);
	}

	public boolean isServerAvailable() {
		return serverAvailable;
	}

	public boolean canCommunicate() {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No connected network, or a non-Wi-Fi one while registerOnlyOnWifi is set, means nothing
		// is sent.
		return info != null && info.isConnected()
				&& (!registerOnlyOnWifi || info.getType() == ConnectivityManager.TYPE_WIFI);
	}

}
