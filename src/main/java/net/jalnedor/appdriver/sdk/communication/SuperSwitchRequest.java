/*
 * Checks the super switch with the server, sending the app id taken from SdkConfig. When the
 * server answers 401, the request stores "off" under a key tied to the app's version code.
 * handleResponse reports Success whatever the status.
 */
package net.jalnedor.appdriver.sdk.communication;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpResponse;

/**
 * スーパースイッチを変更するリクエスト。
 */
public final class SuperSwitchRequest extends AdRequest {

	/**
	 * リクエストを生成する。
	 */
	public SuperSwitchRequest() {
		super(RequestType.APPDRIVER_SUPER_SWITCH_Z, "z");
	}

	@Override
	protected final String getVersion() {
		return "3.0";
	}

	@Override
	protected final String getUrl(Context context) throws RequestParseException {
		return getDefaultUrl(context);
	}

	@Override
	public final Map getParams(Context context)
			throws RequestParseException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("app", SdkConfig.getInstance(context).getAppId());

		return params;
	}

	@Override
	public final ApiResponse handleResponse(Context context, HttpResponse response) {
		int status = response.getStatusLine().getStatusCode();
		// Only 401 turns the switch off. A 200 or any other status leaves the stored value
		// untouched. With a null context nothing is stored.
		if (status == 401) {
			Log.i("appdriver-log", "server unavailable");
			if (context != null) {
				try {
					LocalStore store = new LocalStore(context);
					store.put(getSuperSwitchKey(context), "off");
					Log.i("appdriver-log", "super switch changed to off");
				} catch (PackageManager.NameNotFoundException e) {
					Log.w("appdriver-log", "failed to get app version code", e);
				}

			}
		} else if (status != 200) {
			String msg = "switch not changed since unknown server status " + status;
		}

		return ApiResponse.Success;
	}

	/**
	 * スーパースイッチの値を保存するキーを取得する。
	 * @param context
	 * @return キー
	 * @throws PackageManager.NameNotFoundException パッケージマネージャが失敗
	 */
	public static String getSuperSwitchKey(Context context) throws PackageManager.NameNotFoundException {
		// The key includes the installed versionCode, so each app version keeps its own switch:
		// versionCode 12 gives "SUPER_SWITCH_12". After an update, the new key starts with no
		// stored value.
		PackageManager pm = context.getPackageManager();
		PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
		// Locale.US keeps the formatted number in ASCII digits whatever the device locale is.
		return String.format(
				Locale.US,
				"SUPER_SWITCH_%d",
				info.versionCode
		);
	}

	@Override
	protected final Map getHeaders(Context context) {
		return null;
	}
}
