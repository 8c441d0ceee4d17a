/*
 * Keeps GCM settings in one private SharedPreferences file: the registration ID tagged with the
 * app version it was saved under, whether push alerts may open a dialog, and whether the app is
 * running. It also reads the Play Games app ID from manifest metadata. Writes use commit, which
 * blocks until the values are stored.
 */
package com.melvinor.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * GCM設定。
 */
public class GcmUtil {
	/**
	 * 設定用プリファレンス名。
	 * @return プリファレンス名
	 */
	protected static String getPrefsName(Context context) {
		// The name does not depend on the context, so all settings here share one file.
		return "GCM";
	}
	
	/**
	 * 登録IDを保存。
	 * @param context コンテキスト
	 * @param id 登録ID
	 */
	public static void saveRegistrationId(Context context, String id) {
		final SharedPreferences prefs = getPreferences(context);
	    int appVersion = getAppVersion(context);
	    Log.i("GCMUtil", "Saving regId on app version " + appVersion);
	    SharedPreferences.Editor editor = prefs.edit();
	    editor.putString("registration_id", id);
	    // Keeping the version beside the ID lets getRegistrationId drop the ID after an app
	    // update.
	    editor.putInt("appVersion", appVersion);
	    editor.commit();
	}

	public static void setDisplayDialog(Context context, boolean display) {
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
	    editor.putBoolean("display_dialog", display);
	    editor.commit();
	}
	
	public static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(GcmUtil.getPrefsName(context), Context.MODE_PRIVATE);
	}
	
	public static void setAppRunning(Context context, boolean running) {
		SharedPreferences prefs = getPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
	    editor.putBoolean("app_running", running);
	    editor.commit();
	}
	
	/**
	 * 登録IDを取得。
	 * @param context コンテキスト
	 * @return 登録ID。存在しない場合は空文字列。
	 */
	public static String getRegistrationId(Context context) {
	    SharedPreferences prefs = getPreferences(context);
	    String registrationId = prefs.getString("registration_id", "");
	    if (registrationId.isEmpty()) {
	        Log.i("GCMUtil", "Registration not found.");
	        registrationId = "";
	    } else {
	        // With MIN_VALUE as the default, an ID saved without a version never matches a real
	        // version code. For example, an ID saved under version 5 and read while running
	        // version 6 returns "", so the app reads as unregistered.
	        int registeredVersion = prefs.getInt("appVersion", Integer.MIN_VALUE);
	        int currentVersion = GcmUtil.getAppVersion(context);
	        if (registeredVersion != currentVersion) {
	            Log.i("GCMUtil", "App version changed.");
	            registrationId = "";
	        }
	    }
	    return registrationId;
	}

	/**
	 * GPSアプリIDを取得。
	 * @return GPSアプリID
	 */
	public static String getGameAppId(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo ai;
			ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return ai.metaData.getString("com.google.android.gms.games.APP_ID");
			
		} catch (PackageManager.NameNotFoundException e) {
			// This looks up the app's own package, and the checked NameNotFoundException is
			// rethrown unchecked, so callers need no try block.
			throw new RuntimeException("Could not get package name: " + e);
		}
	}
	
	public static boolean isDisplayDialog(Context context) {
		SharedPreferences prefs = GcmUtil.getPreferences(context);
		// Defaults to true, so dialogs are allowed until setDisplayDialog stores false.
		return prefs.getBoolean("display_dialog", true);
	}
	
	/**
	 * アプリバージョンを取得。
	 * @param context コンテキスト
	 * @return バージョンコード
	 */
	private static int getAppVersion(Context context) {
	    try {
	        PackageInfo packageInfo = context.getPackageManager()
	                .getPackageInfo(context.getPackageName(), 0);
	        return packageInfo.versionCode;
	    } catch (PackageManager.NameNotFoundException e) {
	        throw new RuntimeException("Could not get package name: " + e);
	    }
	}
}
