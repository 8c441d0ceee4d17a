/*
 * Lets a request check its own inputs, then render itself into an activity.
 */
package net.jalnedor.appdriver.sdk.communication;

import android.app.Activity;

public interface AdDisplayable {
	void show(Activity activity) throws RequestParseException;
	boolean isValid();
}
