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

	/**
	 * Sends each friend to the game with index and total; an empty list still sends one "nothing"
	 * record with count 0.
	 */
	@Override
	public void onResponse(String s, Object obj)
	{
		int entryCount;
		try
		{
			int j;
			JSONArray jsonarray;
			int pendingCount = 0;
			Log.d((new StringBuilder("FriendsListenerRequest lenth="))
				.append(s.length()).toString(),
				(new StringBuilder("Response: ")).append(s).toString());
			jsonarray = (new JSONObject(s)).getJSONArray("data");
			// getJSONArray throws rather than returning null, so the length call below is reached
			// only with an array.
			if (jsonarray != null)
				pendingCount = jsonarray.length();
			Log.d((new StringBuilder("Facebook-Example-Friends Request")).append(
				" length=").append(jsonarray.length()).toString(),
				(new StringBuilder("Entries=")).append(pendingCount)
					.toString());
			entryCount = pendingCount;
			// Set before the loop, so a JSON error partway through leaves a count higher than the
			// friends actually sent.
			facebook.pendingRequests = entryCount;
			boolean firstEntry = false;
			for (j = 0; j < entryCount; j++)
			{
				JSONObject friend;
				String name;
				String id;
				friend = jsonarray.getJSONObject(j);
				name = friend.getString("name");
				id = friend.getString("id");
				Log.d(name, id);
				String empty = "";
				Log.d(empty, ((String) (empty)));
				String pictureLabel = "And the picture";
				Log.d(pictureLabel, ((String) (empty)));

				// The last three fields are always empty strings here.
				MelvinorFacebook.sendFriendInfo(j, entryCount, name, id, empty, empty, empty);
				firstEntry = true;
			}

			if (!firstEntry)
				MelvinorFacebook.sendFriendInfo(0, 0, "nothing", "nothing", "nothing",
					"nothing", "nothing");
		} catch (JSONException jsonexception)
		{
			Log.w("JSON Error in response", jsonexception.getLocalizedMessage());
		}
	}

}
