/*
 * Host activity for every displayable SDK screen. It reads requestType from the intent extras,
 * builds the matching AdDisplayable, validates it and shows it, then sets RESULT_FIRST_USER.
 * Invalid input or any error caught in the try finishes the activity with RESULT_CANCELED.
 */
package net.jalnedor.appdriver.sdk.communication;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.Window;

public class SupportActivity extends FragmentActivity {

	private void setOrientation(String orientation) {
		// With no orientation extra the default is kept; any value other than "landscape" means
		// portrait.
		if (orientation != null) {
			if ("landscape".equals(orientation)) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Set as the default first, so every early finish reports canceled.
		setResult(Activity.RESULT_CANCELED);
		Bundle extras = getIntent().getExtras();
		// A missing or unknown requestType makes valueOf throw here, before the try below.
		RequestType type = RequestType.valueOf(extras.getString("requestType"));
		String orientation = extras.getString("orientation");
		AdDisplayable request = null;
		switch (type) {
		case REWARD_INDEX_I:
			request = new RewardIndexRequest(extras);
			break;
		case REWARD_CLICK_C:
			request = new RewardClickRequest(extras);
			break;
		case REWARD_RETRIEVE_R:
			request = new RetrieveRewardRequest(extras);
			break;
		case REWARD_INTERSTATIAL_SI:
			// Screen size in pixels is added to the extras before InterstitialRequest reads them.
			extras.putInt("width", getResources().getDisplayMetrics().widthPixels);
			extras.putInt("height", getResources().getDisplayMetrics().heightPixels);
			request = new InterstitialRequest(extras);
			setOrientation(orientation);
			break;
		case REWARD_CROSSWALL_XI:
			request = new CrossWallSource(extras);
			setOrientation(orientation);
			break;
		}
		try {
			if (request != null && request.isValid()) {
				request.show(this);
				// Reached only when show returns without throwing.
				setResult(Activity.RESULT_FIRST_USER);
			} else {
				finish();
			} 
		} catch (RequestParseException e) {
			Log.e("appdriver-log", "reward show failed", e);
			finish();
		} catch (Throwable t) {
			Log.e("appdriver-log", "AppDriver SDK internal error", t);
			finish();
		}
	}

}
