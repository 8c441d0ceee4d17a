package net.jalnedor.appdriver.sdk;

/**
 * The options the game sets up the SDK with.
 */
public class AppDriverConfig {

	/** A bit mask of the install reports to send: 1 the ad server's, 2 the gyro server's. */
	public int mode;

	public int option;

	/** Sends the reports only over Wi-Fi. */
	public boolean registerOnlyOnWifi;

	public int performanceMode;

}
