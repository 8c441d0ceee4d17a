// Stand-in for the sign-in service's client (com.melvinor.facebook, not served by any registry):
// the Graph and REST request runner. No network: a request is kept in sent and answers through its
// listener only with what a test has put into answers.
package com.melvinor.facebook;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacebookGraph
{
	/** Put in by a test: the service's answer (JSON text), by Graph path, REST method or "logout". */
	public static final Map<String, String> answers = new HashMap<String, String>();
	/** Every request sent: its Graph path or REST method under "name", its parameters under "params". */
	public static final List<Bundle> sent = new ArrayList<Bundle>();

	private final FacebookSession session;

	public FacebookGraph(FacebookSession session)
	{
		this.session = session;
	}

	public void request(String graphPath, Bundle params, RequestListener listener)
	{
		request(graphPath, params, "GET", listener, null);
	}

	/** A null graphPath is a REST call named by params' "method". */
	public void request(String graphPath, Bundle params, String httpMethod, RequestListener listener, Object state)
	{
		String name = (graphPath != null) ? graphPath : params.getString("method");
		Bundle call = new Bundle();
		call.putString("name", name);
		call.putBundle("params", params);
		sent.add(call);
		answer(name, listener, state);
	}

	/** Ends the session; a listener, when given, hears what a test put under "logout". */
	public void logout(Context context, RequestListener listener)
	{
		session.setAccessToken(null);
		session.setAccessExpires(0);
		if (listener != null)
			answer("logout", listener, null);
	}

	private static void answer(String name, final RequestListener listener, final Object state)
	{
		final String response = answers.get(name);
		if (response != null)
		{
			FacebookSession.post(new Runnable()
			{
				@Override
				public void run()
				{
					listener.onComplete(response, state);
				}
			});
		}
	}
}
