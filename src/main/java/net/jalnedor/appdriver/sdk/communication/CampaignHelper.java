/*
 * Builds signed query strings, checks whether a URL opens in some activity or a package is
 * installed, and filters a stored campaign list. getCampaigns reads the JSON array "list" from the
 * LocalStore entry, then keeps the "c" value of each entry whose "u" URL no activity can resolve.
 * The Context is held weakly, so once it is collected the campaign list comes back empty.
 */
package net.jalnedor.appdriver.sdk.communication;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper methods for signed queries, URL resolution, installed packages and the stored campaign list.
 */
public class CampaignHelper {

	/**
	 * Weak, so the helper never keeps the context alive; every get() may return null.
	 */
	private final WeakReference<Context> contextRef;

	public CampaignHelper(Context context) {
		contextRef = new WeakReference<Context>(context);
	}

	/**
	 * nullToEmpty
	 * Convert a null String to an empty one
	 * @param  str
	 * @return String
	 */
	public static String nullToEmpty(final String str) {
		if (str == null) {
			return "";
		} else {
			return str;
		}
	}

	public static String sha256Hex(final String text) {
		final StringBuilder s = new StringBuilder();
		try {
			// Generate hash code
			final MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
			// getBytes uses the platform default charset, so non-ASCII text hashes differently
			// across charsets.
			messageDigest.update(text.getBytes());
			for (final byte digest : messageDigest.digest()) {
				// Masking turns a negative byte such as -1 into 255 ("ff"); without it toHexString
				// would give "ffffffff".
				final String hex = Integer.toHexString(0xFF & digest);
				if (hex.length() == 1) { s.append("0"); } // if hex is one digit then append "0" before hex
				s.append(hex);
			}
		} catch (NoSuchAlgorithmException e) {
			// Throws the original checked exception unwrapped; the throw keyword only tells the
			// compiler the method ends here.
			throw CampaignHelper.<RuntimeException>rethrowUnchecked(e);
		}

		return s.toString();
	}

	/**
	 * Example: params {a=1, b=x y} and secret s give "a=1&b=x+y&digest=" plus sha256Hex("1;x
	 * y;s"), in the map's sorted key order. Returns null when params is null.
	 */
	public static String buildSignedQuery(final SortedMap<String, String> params, String secret) {
		String result = null;
		if (null != params) {
			final StringBuilder queryBuilder = new StringBuilder();
			final StringBuilder sb = new StringBuilder();
			for (Object key:params.keySet()) {
				queryBuilder.append((String)key);
				queryBuilder.append("=");
				final String val = params.get(key);
				try {
					queryBuilder.append(URLEncoder.encode(val, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					throw CampaignHelper.<RuntimeException>rethrowUnchecked(e);
				}
				queryBuilder.append("&");
				// Values are hashed raw, not URL-encoded, so the receiver must sign the decoded
				// values.
				sb.append(val);
				sb.append(";");
			}
			// With a null secret the digest covers only the values.
			if(secret != null) {
				sb.append(secret);
			}
			final String sign = sha256Hex(sb.toString());
			queryBuilder.append("digest=").append(sign);
			result = queryBuilder.toString();
		}
		return result;
	}

	private List<String> filterUnresolvable(final JSONArray list) {
		final List<String> result = new ArrayList<String>();
		if (null != list) {
			for (int i = 0; i < list.length(); i++) {
				try {
					final JSONObject obj = list.getJSONObject(i);
					final String url = obj.getString("u");
					// A campaign is kept only when its URL cannot be opened; a malformed entry is
					// logged and skipped.
					if (false == canResolveUrl(contextRef.get(), url)) {
						result.add(obj.getString("c"));
					}
				} catch (JSONException e) {
					Log.e("appdriver-log", "JSON format exception", e);
				}
			}
		}
		return result;
	}

	private JSONArray fetchCampaignList() {
		JSONArray result = null;
		final Context context = contextRef.get();
		if (null != context) {
			try {
				final LocalStore store = new LocalStore(context);
				// A missing entry leaves result null, which filterUnresolvable turns into an empty
				// list.
				final JSONObject obj = store.getJson("SHOTAPP_CAMPAIGN_LIST");
				if (null != obj) {
					result = obj.getJSONArray("list");
				}
			} catch (JSONException e) {
				Log.e("appdriver-log", "JSON format exception", e);
			}
		}
		return result;
	}

	public static boolean canResolveUrl (final Context context, final String url) {
		final Uri uri = Uri.parse(url);
		final Intent intent = new Intent(Intent.ACTION_VIEW, uri);

		// MATCH_DEFAULT_ONLY limits matches to activities accepting CATEGORY_DEFAULT, as
		// startActivity would.
		return (null != context.getPackageManager().resolveActivity(
				intent, PackageManager.MATCH_DEFAULT_ONLY
		));
	}

	public static boolean isPackageInstalled(final Context context, final String pkgName) {
		final PackageManager manager = context.getPackageManager();
		try {
			// Only whether this throws matters; the returned info is discarded.
			manager.getApplicationInfo(pkgName, PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}

		return true;
	}

	public final List<String> getCampaigns() {
		return filterUnresolvable(fetchCampaignList());
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable thrown) throws T {
		// The cast to T is erased, so any Throwable passes through unchanged.
		throw (T) thrown;
	}
}
