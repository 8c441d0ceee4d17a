package net.jalnedor.appdriver.sdk;

/**
 * The SDK's constants for the game.
 */
public final class AppDriver {

	/** The request code the offer wall is started with, given back to onActivityResult. */
	public static final int rewardRequestCode = 5100;

}
