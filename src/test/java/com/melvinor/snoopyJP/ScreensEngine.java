package com.melvinor.snoopyJP;

import android.webkit.WebView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * The sound switch handed to the engine (libSnoopy is not part of the project), recorded in
 * Engine.calls; and a WebView that sends its POST, as a browser engine would.
 */
public class ScreensEngine {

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
			// Allowing output turns the request into a POST.
			con.setDoOutput(true);
			try (OutputStream out = con.getOutputStream()) {
				out.write(postData);
			}
			// Reading the response code sends the buffered body and waits for the answer, so the
			// server has the body before postUrl returns.
			con.getResponseCode();
		}
	}
}
