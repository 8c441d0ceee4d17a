// Stand-in for the sign-in service's client (com.melvinor.facebook, not served by any registry):
// the user's session. No network. authorize signs the user in at once, unless a test has set
// userCancels, and the session stays valid until its token is cleared or, where a test has set
// tokenLifetime, expires. A dialog is kept in shown and answers through its listener only with
// what a test has put into dialogAnswers.
package com.melvinor.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FacebookSession
{
	/** Set by a test: the user cancels the sign-in dialog. */
	public static boolean userCancels;
	/** Set by a test: how long a new token lasts, in milliseconds; 0 never expires. */
	public static long tokenLifetime;
	/** Put in by a test: a dialog's answer, by the dialog's action. */
	public static final Map<String, Bundle> dialogAnswers = new HashMap<String, Bundle>();
	/** Every dialog asked for: its action under "action", its parameters under "params". */
	public static final List<Bundle> shown = new ArrayList<Bundle>();

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public FacebookSession(String appId)
	{
		this.appId = appId;
	}

	/** A token that has not expired; an expiry of 0 never expires. */
	public boolean isSessionValid()
	{
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public void setAccessToken(String token)
	{
		accessToken = token;
	}

	public long getAccessExpires()
	{
		return accessExpires;
	}

	public void setAccessExpires(long expires)
	{
		accessExpires = expires;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode, final DialogListener listener)
	{
		post(new Runnable()
		{
			@Override
			public void run()
			{
				if (userCancels)
				{
					listener.onCancel();
					return;
				}
				setAccessToken(appId + ":" + UUID.randomUUID());
				setAccessExpires(tokenLifetime == 0 ? 0 : System.currentTimeMillis() + tokenLifetime);
				listener.onComplete(new Bundle());
			}
		});
	}

	public void dialog(Context context, String action, Bundle params, final DialogListener listener)
	{
		Bundle call = new Bundle();
		call.putString("action", action);
		call.putBundle("params", params);
		shown.add(call);
		final Bundle answer = dialogAnswers.get(action);
		if (answer != null)
		{
			post(new Runnable()
			{
				@Override
				public void run()
				{
					listener.onComplete(answer);
				}
			});
		}
	}

	/** Answers arrive later, on the main thread, as the service's would. */
	static void post(Runnable answer)
	{
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
