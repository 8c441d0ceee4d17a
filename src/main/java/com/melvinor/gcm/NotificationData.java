package com.melvinor.gcm;

import android.content.Intent;
import android.os.Bundle;

/**
 * 通知内容
 */
public class NotificationData {
	// Fields ---------------------------------------------------

	/**
	 * メッセージ
	 */
	private String message;
	
	/**
	 * タイトル
	 */
	private String title;

	/**
	 * OK
	 */
	private String ok;
	
	/**
	 * Cancel
	 */
	private String cancel;

	/**
	 * url
	 */
	private String url;
	
	
	// ProtectedMethods ---------------------------------------------------
	
	/**
	 * コンストラクタ。
	 */
	protected NotificationData() {
	}
	
	
	// Public Class Methods ---------------------------------------------------
	
	/**
	 * Intentより構築。
	 * @param intent アプリ起動Intent
	 * @return インスタンス
	 */
	public static NotificationData fromIntent(Intent intent) {
		Bundle bundle = intent.getExtras();
		return NotificationData.fromBundle(bundle);
	}
	
	/**
	 * Bundleより構築。
	 * @param bundle Bundle
	 * @return インスタンス
	 */
	public static NotificationData fromBundle(Bundle bundle) {
		// With a null or empty bundle every field stays null, and the getters return "" for each.
		NotificationData notificationData = new NotificationData();
		if (bundle != null && !bundle.isEmpty()) {
			notificationData.message = NotificationData.getString(bundle, "message", null);
			notificationData.title = NotificationData.getString(bundle, "title", null);
			notificationData.ok = NotificationData.getString(bundle, "ok", null);
			notificationData.cancel = NotificationData.getString(bundle, "cancel", null);
			notificationData.url = NotificationData.getString(bundle, "url", null);
		}
		return notificationData;
	}
	
	
	// Private ClassMethods -------------------------------------------------------------
	
	/**
	 * bundleよりキー名をもとに取得。
	 * @param bundle 取得元Bundle
	 * @param key キー名
	 * @param defaultValue デフォルト値
	 * @return 値
	 */
	private static String getString(Bundle bundle, String key, String defaultValue) {
		String value;
		try {
			// A missing key yields the default, null; a present but null or empty value becomes
			// "".
			if (bundle.containsKey(key)) {
				// getCharSequence lets String and other CharSequence values be read alike; an
				// error such as a type mismatch falls back to the default.
				value = NotificationData.toSafeString(bundle.getCharSequence(key));
			} else {
				value = defaultValue;
			}
		} catch (Exception e) {
			value = defaultValue;
		}
		return value;
	}
	
	/**
	 * オブジェクトがnullもしくか空文字列か判別。
	 * @param object 判別対象
	 * @return ture=空文字列; false=文字列あり
	 */
	private static boolean isEmpty(Object object) {
		// Uses toString, so any object whose text is empty counts as empty.
		return object == null ? true : "".equals(object.toString());
	}
	
	/**
	 * NULLセーフの文字列変換。NullもしくはBlankの場合は空文字列を返す。
	 * @param object 変換対象
	 * @return 文字列
	 */
	private static String toSafeString(Object object) {
		return NotificationData.isEmpty(object) ? "" : object.toString();
	}
	
	/**
	 * bundleに指定のキー名でデータを格納。
	 * @param bundle 親Bundle
	 * @param key キー名
	 * @param value 値
	 */
	private static void putString(Bundle bundle, String key, String value) {
		try {
			// Null fields are stored as "", so the key is always present after a round trip.
			bundle.putCharSequence(key, NotificationData.toSafeString(value));
		} catch (Exception e) {
		}
	}
	
	
	// Public Methods ---------------------------------------------------
	
	/**
	 * メッセージを取得します。
	 * @return メッセージ
	 */
	public String getMessage() {
		// The getters never return null; missing fields come back as "".
		return NotificationData.toSafeString(this.message);
	}
	
	/**
	 * タイトルを取得します。
	 * @return タイトル
	 */
	public String getTitle() {
		return NotificationData.toSafeString(this.title);
	}
	
	/**
	 * OK
	 * @return OKボタンの文言
	 */
	public String getOk() {
		return NotificationData.toSafeString(this.ok);
	}
	
	/**
	 * Cancel
	 * @return Cancelボタンの文言
	 */
	public String getCancel() {
		return NotificationData.toSafeString(this.cancel);
	}
	
	/**
	 * url
	 * @return 画像URL
	 */
	public String getUrl() {
		return NotificationData.toSafeString(this.url);	
	}
	
	/**
	 * Intentへストア。
	 * @param intent Intent
	 */
	public void writeToIntent(Intent intent) {
		Bundle bundle = new Bundle();
		this.writeToBundle(bundle);
		// Merges into the existing extras, overwriting only these five keys.
		intent.putExtras(bundle);
	}

	/**
	 * Bundleへストア。
	 * @param bundle 格納用Budnle
	 */
	public void writeToBundle(Bundle bundle) {
		if (bundle != null) {
			NotificationData.putString(bundle, "message", this.message);
			NotificationData.putString(bundle, "title", this.title);
			NotificationData.putString(bundle, "ok", this.ok);
			NotificationData.putString(bundle, "cancel", this.cancel);
			NotificationData.putString(bundle, "url", this.url);			
		}
	}
}
