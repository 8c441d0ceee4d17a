package com.melvinor.snoopyJP;

import android.webkit.WebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/**
 * What the screens, dialogs and sound hand to the engine (libSnoopy is not part of the project),
 * recorded in Engine.calls; and a WebView that sends its POST, as a browser engine would.
 */
public class ScreensEngine {

	@Implements(SnoopysStreetFairActivity.class)
	public static class Game extends ShadowActivity {
		@Implementation
		protected static void enterMigrationPassword(boolean ok, String[] fields) {
			Engine.record("enterMigrationPassword", ok, Arrays.toString(fields));
		}

		@Implementation
		protected static void enterReferralCode(boolean ok, String code) {
			Engine.record("enterReferralCode", ok, code);
		}

		@Implementation
		protected static void enterSearchNickname(boolean ok, String nickname) {
			Engine.record("enterSearchNickname", ok, nickname);
		}

		@Implementation
		protected static void NativeCloseEventForm() {
			Engine.record("NativeCloseEventForm");
		}

		@Implementation
		protected static void notifyMusicCompletion(int soundId) {
			Engine.record("notifyMusicCompletion", soundId);
		}
	}

	@Implements(SoundManager.class)
	public static class Sound {
		@Implementation
		protected void setEnabled(boolean enabled) {
			Engine.record("setEnabled", enabled);
		}
	}

	@Implements(WebView.class)
	public static class Browser extends ShadowWebView {
		@Implementation
		protected void postUrl(String url, byte[] postData) throws Exception {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.setDoOutput(true);
			try (OutputStream out = con.getOutputStream()) {
				out.write(postData);
			}
			con.getResponseCode();
		}
	}
}
