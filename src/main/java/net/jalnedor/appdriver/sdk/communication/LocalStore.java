/*
 * Reads and writes the SDK's values in a private preferences file named "appdriver", committing
 * each write at once. The request queue is kept as a JSON array of each request's record;
 * takeQueue rebuilds the requests through RequestParser and removes the key, so a saved queue is
 * loaded only once. Other keys hold plain strings, or JSON objects stored as their text.
 */
package net.jalnedor.appdriver.sdk.communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK's saved values, the unsent request queue among them, in its own preferences file.
 */
final class LocalStore {

	private static final String QUEUE = "REQUEST_QUEUE";

	private final Context context;

	private final SharedPreferences preferences;

	LocalStore(Context context) {
		this.context = context;
		this.preferences = context.getSharedPreferences("appdriver", Context.MODE_PRIVATE);
	}

	/**
	 * Takes the saved request queue out of the store.
	 */
	List<AdRequest> takeQueue() {
		List<AdRequest> queue = new ArrayList<AdRequest>();
		try {
			// An absent queue reads as "[]", giving an empty list.
			JSONArray saved = new JSONArray(preferences.getString(QUEUE, "[]"));
			RequestParser parser = new RequestParser();
			for (int i = 0; i < saved.length(); i++) {
				AdRequest request = parser.parseRequest(context, saved.getJSONObject(i));
				// Records the parser returns null for are dropped.
				if (request != null) {
					queue.add(request);
				}
			}
		} catch (JSONException e) {
			// On bad JSON the requests parsed before the error are kept and the rest are lost.
			Log.w("appdriver-log", "saved queue JSON format error", e);
		}
		// Runs even after a parse error, so a broken queue is not read again; pending requests
		// survive only if saveQueue stores them again.
		preferences.edit().remove(QUEUE).commit();
		return queue;
	}

	void saveQueue(Collection<? extends AdRequest> queue) {
		JSONArray saved = new JSONArray();
		for (AdRequest request : queue) {
			saved.put(request.getRequestRecord());
		}
		// Replaces the whole saved queue; an empty collection stores "[]".
		preferences.edit().putString(QUEUE, saved.toString()).commit();
	}

	void put(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}

	String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	void putJson(String key, JSONObject value) {
		put(key, value.toString());
	}

	JSONObject getJson(String key) {
		// Gives null both for an absent key and for text that is not a JSON object, logging only
		// the latter.
		String value = preferences.getString(key, null);
		try {
			return value == null ? null : new JSONObject(value);
		} catch (JSONException e) {
			Log.w("appdriver-log", "stored JSON format error: " + key, e);
			return null;
		}
	}

}
