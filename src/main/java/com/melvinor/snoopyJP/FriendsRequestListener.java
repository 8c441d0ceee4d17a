/*
 * Turns a friends-list response into calls to MelvinorFacebook.sendFriendInfo. The JSON 'data'
 * array gives the entry count, which is stored in pendingRequests, and each entry's name and id
 * are sent with its index and the total. The error callbacks only log.
 */
package com.melvinor.snoopyJP;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import com.melvinor.facebook.FacebookException;
import com.melvinor.facebook.RequestListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsRequestListener
	implements RequestListener
{
	final MelvinorFacebook facebook;

	public FriendsRequestListener(MelvinorFacebook capcomfacebook)
	{
		facebook = capcomfacebook;
	}

	@Override
	public void onFacebookError(FacebookException facebookexception,
			Object obj)
	{
		Log.d("FriendRequest", "FacebookError");
	}

	@Override
	public void onFileNotFound(FileNotFoundException filenotfoundexception,
			Object obj)
	{
		Log.d("FriendRequest", "FileNotFound");
	}

	@Override
	public void onIOError(IOException ioexception, Object obj)
	{
		Log.d("FriendRequest", "IOException");
	}

	@Override
	public void onMalformedURL(MalformedURLException malformedurlexception,
			Object obj)
	{
		Log.d("FriendRequest", "Malformed URL");
	}

	@Override
	public void onResponse(String response, Object state)
	{
		try
		{
			int entryCount = 0;
			Log.d("FriendsListenerRequest lenth=" + response.length(), "Response: " + response);
			JSONArray jsonarray = new JSONObject(response).getJSONArray("data");
			if (jsonarray != null)
				entryCount = jsonarray.length();
			Log.d("Facebook-Example-Friends Request length=" + jsonarray.length(), "Entries=" + entryCount);
			facebook.pendingRequests = entryCount;
			boolean firstEntry = false;
			for (int j = 0; j < entryCount; j++)
			{
				JSONObject friend = jsonarray.getJSONObject(j);
				String name = friend.getString("name");
				String id = friend.getString("id");
				Log.d(name, id);
				Log.d("", "");
				Log.d("And the picture", "");

				// For 3 friends the calls are (0, 3, ...), (1, 3, ...), (2, 3, ...); the last
				// three fields are always empty.
				MelvinorFacebook.sendFriendInfo(j, entryCount, name, id, "", "", "");
				firstEntry = true;
			}

			// firstEntry is true after any entry, so the 'nothing' record with counts of 0 is sent
			// only for an empty array.
			if (!firstEntry)
				MelvinorFacebook.sendFriendInfo(0, 0, "nothing", "nothing", "nothing",
					"nothing", "nothing");
		} catch (JSONException jsonexception)
		{
			// A parse failure partway through leaves the earlier entries already sent and sends no
			// 'nothing' record.
			Log.w("JSON Error in response", jsonexception.getLocalizedMessage());
		}
	}

}
