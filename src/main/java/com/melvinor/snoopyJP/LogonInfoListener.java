/*
 * Copies the logged-in user's name, first_name, last_name and id from a JSON response into the
 * facebook title, description, link and picture fields, then passes the four to setFBInfo. The
 * error callbacks only log.
 */
package com.melvinor.snoopyJP;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import com.melvinor.facebook.FacebookException;
import com.melvinor.facebook.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

public class LogonInfoListener
	implements RequestListener
{
	final MelvinorFacebook facebook;

	public LogonInfoListener(MelvinorFacebook capcomfacebook)
	{
		facebook = capcomfacebook;
	}

	@Override
	public void onFacebookError(FacebookException facebookexception,
			Object obj)
	{
		Log.d("GeneralInfo", "FacebookError");
	}

	@Override
	public void onFileNotFound(FileNotFoundException filenotfoundexception,
			Object obj)
	{
		Log.d("GeneralInfo", "FileNotFound");
	}

	@Override
	public void onIOError(IOException ioexception, Object obj)
	{
		Log.d("GeneralInfo", "IOException");
	}

	@Override
	public void onMalformedURL(MalformedURLException malformedurlexception,
			Object obj)
	{
		Log.d("GeneralInfo", "Malformed URL");
	}

	@Override
	public void onResponse(String response, Object state)
	{
		try
		{
			Log.d("MelvinorFacebook Logon Info lenth=" + response.length(), "Response: " + response);
			JSONObject jsonobject = new JSONObject(response);
			facebook.title = jsonobject.getString("name");
			facebook.description = jsonobject.getString("first_name");
			facebook.link = jsonobject.getString("last_name");
			facebook.picture = jsonobject.getString("id");
			Log.d("Name =" + facebook.title, "Grrr?");
			MelvinorFacebook.setFBInfo(facebook.title, facebook.description,
				facebook.link, facebook.picture);
			// Returning here skips the logout below, which runs only after a JSONException.
			return;
		} catch (JSONException jsonexception)
		{
		}
		// Fields assigned before the failing key keep their new values; e.g. a missing last_name
		// leaves title and description updated.
		Log.w("Facebook-Example", "JSON Error in response");
		facebook.logout();
	}

}
