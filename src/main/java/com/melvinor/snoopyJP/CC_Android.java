/*
 * Connects native game code to Android through static entry points. Most of them either read or
 * write the activity's optionsPrefs, return device or time data as byte or int arrays, or pack
 * their arguments into a Bundle and hand it to SnoopysStreetFairActivity.runSystemThread with a
 * numeric code. The file methods look in several places in turn: the external package assets
 * folder or the expansion zips first, then APK assets or the app's private files. Sound uses one
 * MediaPlayer per SoundChannel, kept in the shared effectChannels and musicChannels lists. Calls
 * must come in order: the constructor sets the static activity before anything reads it,
 * fromNative_loadEffect registers a file name before fromNative_startEffect plays it, and
 * fromNative_loadMusic prepares a track before fromNative_startMusic starts it.
 */
package com.melvinor.snoopyJP;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import com.melvinor.gcm.GcmUtil;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from the constructor and getGLObj, every member is static, so all callers share one set of
 * state.
 */
public class CC_Android
{
	/**
	 * Set only by the constructor. Many methods, including every file method, dereference it
	 * without a null check; only the two JSON parse methods skip their native callback when it is
	 * null.
	 */
	static SnoopysStreetFairActivity activity;
	public static GL10 glInterface; 
	/**
	 * Starting volume for each player that fromNative_loadMusic creates; fromNative_startMusic
	 * replaces it with musicVolume when the track starts.
	 */
	private static float defaultVolume = 1.0f;
	/**
	 * Indexed by sound id, so fromNative_loadEffect and fromNative_startEffect accept ids 0 to 549
	 * only; id 550 throws ArrayIndexOutOfBoundsException.
	 */
	public static String[] effectNames = new String[550];
	public static String[] musicNames = new String[2];
	/**
	 * Filled one slot at a time by fromNative_SetPNameArr and fromNative_SetPCostArr, so the valid
	 * indexes are 0 to 51 and a name and its cost share an index.
	 */
	public static String[] playerNames = new String[52];
	public static String[] playerCosts = new String[52];
	/**
	 * Holds the last offer passed to fromNative_SetIapOffer; the defaults of -1, 0 and -1 stay
	 * until that method is first called.
	 */
	public static int iapOfferType = -1;
	public static int iapOfferSd = 0;
	public static int iapOfferItemId = -1;
	/**
	 * Raw list of SoundChannel objects, so every read casts. The stop methods only mark effects
	 * finished; they are released and removed at the start of the next fromNative_startEffect.
	 */
	public static ArrayList effectChannels = new ArrayList();
	/**
	 * Music channels stay in the list while paused. fromNative_unloadMusic, fromNative_initSound,
	 * fromNative_freeSound and a failed fromNative_loadMusic remove entries; fromNative_initSound
	 * and fromNative_freeSound clear the whole list.
	 */
	public static ArrayList musicChannels = new ArrayList();
	/**
	 * Applied to the matching track each time fromNative_startMusic starts it.
	 */
	public static float musicVolume = 1.0F;
	/**
	 * Stored by fromNative_setVolumeAllEffect even when no player is updated.
	 */
	static float effectVolume = 1.0F;
	static boolean busyFlag = false;
	
	/**
	 * Stores the activity in the static field and copies its GL object, so the static entry points
	 * work only after one instance has been built; a second instance replaces both values.
	 */
	public CC_Android(SnoopysStreetFairActivity a)
	{
		
	    activity = a;
	    glInterface = a.getGlObj();
	    Log.d("CC_Android", "Created");
	}
	
	/**
	 * Reads the GL object from the stored activity again, so glInterface follows any later change
	 * there.
	 */
	public void getGLObj() {
		glInterface = activity.getGlObj();
	}
	/**
	 * Returns sessionTag as bytes in the platform default charset; a null sessionTag throws
	 * NullPointerException.
	 */
	public static byte[] fromNative_AdIDString(){
		return SnoopysStreetFairActivity.sessionTag.getBytes();
	}
	/**
	 * Posts code 13302 with an empty bundle, so the request carries no data of its own;
	 * fromNative_AsyncQueryInventory does the same with code 13300.
	 */
	public static void fromNative_AsyncConsume () {
		Log.e("iab billing", "fromNative_AsyncConsume");
		
		SnoopysStreetFairActivity.runSystemThread(13302, new Bundle());
	}
	
	public static void fromNative_AsyncQueryInventory () {
		Log.e("iab billing", "fromNative_AsyncQueryInventory");
		
		SnoopysStreetFairActivity.runSystemThread(13300, new Bundle());
	}
	
	/**
	 * Passes the count unchanged to the activity's BuyToxin, on the caller's thread.
	 */
	public static void fromNative_BuySmurfBerries(int n)
	{
		activity.BuyToxin(n);
	}
	
	/**
	 * The option getters read optionsPrefs directly with the caller's default. A key stored under
	 * another type makes SharedPreferences throw ClassCastException.
	 */
	public static boolean fromNative_CCOptionsGetBool(String a, boolean b)
	{
		return SnoopysStreetFairActivity.optionsPrefs.getBoolean(a, b);
	}
	
	public static float fromNative_CCOptionsGetFloat(String paramString, float paramFloat)
	{
		return SnoopysStreetFairActivity.optionsPrefs.getFloat(paramString, paramFloat);
	}
	
	public static int fromNative_CCOptionsGetInt(String paramString, int paramInt)
	{
		return SnoopysStreetFairActivity.optionsPrefs.getInt(paramString, paramInt);
	}
	
	/**
	 * Encodes the value in the platform default charset, with no trailing NUL; for example, "abc"
	 * gives exactly three bytes.
	 */
	public static byte[] fromNative_CCOptionsGetString(String paramString1, String paramString2)
	{
		String str = SnoopysStreetFairActivity.optionsPrefs.getString(paramString1, paramString2);
		Log.d("DEVUSER JAVA fromNative_CCOptionsGetString", "" + str);
		// A missing key with a null default returns a single NUL byte, not an empty array.
		if (str == null)
		{
			byte[] arrayOfByte = new byte[1];
			arrayOfByte[0] = 0;
			return arrayOfByte;
		}
		return str.getBytes();
	}
	
	/**
	 * Does the same lookup as fromNative_CCOptionsGetString but returns the String itself, so a
	 * missing key with a null default gives null.
	 */
	public static String fromNative_CCOptionsGetStringJava(String paramString1, String paramString2)
	{
		return SnoopysStreetFairActivity.optionsPrefs.getString(paramString1, paramString2);
	}
	
	/**
	 * Reads the long that fromNative_CCOptionsSetUInt stored under the key.
	 */
	public static long fromNative_CCOptionsGetUInt(String paramString, long paramLong)
	{
		long data = SnoopysStreetFairActivity.optionsPrefs.getLong(paramString, paramLong);
		Log.d("CCOptionsGetInt="+paramString, "Data="+data);
		return data;
	}
	
	/**
	 * The default is cast to long before the lookup, and the stored long is widened back to
	 * double. Values above 2^53 lose precision: 2^53+1 comes back as 2^53.
	 */
	public static double fromNative_CCOptionsGetUInt64(String paramString, double paramDouble)
	{
		long l_Data = SnoopysStreetFairActivity.optionsPrefs.getLong(paramString, (long)paramDouble);
		Log.d("CCOptionsGetInt="+paramString, "Data="+l_Data);
		return l_Data;
	}
	
	/**
	 * Only logs the name; every option lives in optionsPrefs whatever file name is passed.
	 */
	public static void fromNative_CCOptionsInit(String paramString)
	{
		Log.d("CCOptionsInit", "File=" + paramString);
	}
	
	/**
	 * The bool, float, int and UInt64 setters call commit(), which writes synchronously, so the
	 * value is on disk when the call returns. fromNative_CCOptionsSetString and
	 * fromNative_CCOptionsSetUInt hand the write to other code instead.
	 */
	public static void fromNative_CCOptionsSetBool(String paramString, boolean paramBoolean)
	{
		SharedPreferences.Editor localEditor = SnoopysStreetFairActivity.optionsPrefs.edit();
		localEditor.putBoolean(paramString, paramBoolean);
		localEditor.commit();
	}
	public static void fromNative_CCOptionsSetFloat(String paramString, float paramDouble)
	{
		SharedPreferences.Editor localEditor = SnoopysStreetFairActivity.optionsPrefs.edit();
		localEditor.putFloat(paramString, paramDouble);
		localEditor.commit();
	}
	
	public static void fromNative_CCOptionsSetInt(String paramString, int paramInt)
	{
		SharedPreferences.Editor localEditor = SnoopysStreetFairActivity.optionsPrefs.edit();
		localEditor.putInt(paramString, paramInt);
		localEditor.commit();
	}
	
	/**
	 * Unlike the editor-based setters, this one gives the key and value to a new
	 * SharedPrefsStringTask and calls execute on it.
	 */
	public static void fromNative_CCOptionsSetString(String key, String value)
	{
		new SharedPrefsStringTask(key, value).execute();
	}
	
	public static void fromNative_CCOptionsSetUInt(String paramString, long paramLong)
	{
		SnoopysStreetFairActivity.optionsPrefs.getLong("TestData", paramLong);
		Log.d("CCOptionsSetUInt="+paramString, "Data="+paramLong);
		// The system thread receives the key under "key" and the value under "data", with code
		// 12352.
		Bundle bundle = new Bundle();
		bundle.putString("key", paramString);
		// The save is done asynchronously through runSystemThread.
		bundle.putLong("data", paramLong);
		SnoopysStreetFairActivity.runSystemThread(12352, bundle);
	}
	
	/**
	 * The cast truncates toward zero, so 3.9 is stored as 3 and -3.9 as -3.
	 */
	public static void fromNative_CCOptionsSetUInt64(String paramString, double paramDouble)
	{
		SnoopysStreetFairActivity.optionsPrefs.getLong("TestData", (long)paramDouble);
		Log.d("CCOptionsSetUInt="+paramString, "Data="+paramDouble);
		SharedPreferences.Editor localEditor = SnoopysStreetFairActivity.optionsPrefs.edit();
		localEditor.putLong(paramString, (long)paramDouble);
		localEditor.commit();
	}
	
	/**
	 * Integer division drops the milliseconds: a clock reading of 1999 ms gives 1.
	 */
	public static long fromNative_CCSecondsSince1970()
	{
		return System.currentTimeMillis() / 1000L;
	}
	
	/**
	 * Returns the activity's cached networkConnected flag without asking the system;
	 * fromNative_IsConnected calls isConnected() instead.
	 */
	public static boolean fromNative_Connected()
	{
		return SnoopysStreetFairActivity.networkConnected;
	}
	
	/**
	 * The text goes under "text" with code 13700.
	 */
	public static void fromNative_CopyToClipboard(String paramString)
	{
		Bundle localBundle = new Bundle();
		localBundle.putString("text", paramString);
		SnoopysStreetFairActivity.runSystemThread(13700, localBundle);
	}
	
	/**
	 * Only the dialog type is sent, under "type", with code 12996.
	 */
	public static void fromNative_DisplayDialog(int paramInt)
	{
		Bundle localBundle = new Bundle();
		localBundle.putInt("type", paramInt);
		SnoopysStreetFairActivity.runSystemThread(12996, localBundle);
	}
	
	/**
	 * Passes the flag to GcmUtil.setDisplayDialog along with the application context.
	 */
	public static void fromNative_EnableRemoteNotification(boolean flag) {
		Log.v("SnoopyStreetFair-GCM", "" + flag );
		GcmUtil.setDisplayDialog(activity.getApplicationContext(), flag);
	}
	
	/**
	 * Sends action, option and path under those keys with code 12361; a null paramString makes the
	 * Log.d call throw first.
	 */
	public static void fromNative_Facebook2(int paramInt, String paramString, String path)
	{
		Log.d("fromNative_Facebook", paramString);
		Bundle localBundle = new Bundle();
		localBundle.putInt("action", paramInt);
		localBundle.putString("option", paramString);
		localBundle.putString("path", path);
		SnoopysStreetFairActivity.runSystemThread(12361, localBundle);
	}
	
	/**
	 * Returns an empty array when androidId is null, empty or throws while being read, so callers
	 * must treat length 0 as "no id". fromNative_GetDeviceID and fromNative_GetIMEI follow the
	 * same rule.
	 */
	public static byte[] fromNative_GetAndroidID()
	{
		try
		{
			if ((SnoopysStreetFairActivity.androidId != null) && (!"".equals(SnoopysStreetFairActivity.androidId)))
			{
				return SnoopysStreetFairActivity.androidId.getBytes();
			}
		}
		catch (Exception localException)
		{
			Log.w("devlog", "fromNative_GetAndroidID", localException);
		}
		return new byte[0];
	}
	
	/**
	 * The bytes come from Build.BRAND, the device brand. The result is an empty array when the
	 * brand is null or empty.
	 */
	public static byte[] fromNative_GetCarrierName()
	{
		byte[] brand = new byte[0];
		
		try {
			if ( Build.BRAND != null && !"".equals(Build.BRAND)) {
				brand = Build.BRAND.getBytes();
			}
		} catch (Exception e) {
			Log.w("devlog", "fromNative_GetCarrierName", e);
		}
		return brand;
	}
	
	/**
	 * There is no empty fallback here: a null countryCode throws NullPointerException.
	 */
	public static byte[] fromNative_GetCountryCode()
	{
		return SnoopysStreetFairActivity.countryCode.getBytes();
	}
	
	/**
	 * Returns {year, month 1-12, day, hour 0-23, minute, second} in Tokyo time. Calendar.MONTH is
	 * 0-based, hence +1.
	 */
	public static int[] fromNative_GetDate()
	{
		int[] arrayOfInt = new int[6];
		try
		{

			Calendar localCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
			arrayOfInt[0] = localCalendar.get(Calendar.YEAR);
			arrayOfInt[1] = (1 + localCalendar.get(Calendar.MONTH));
			arrayOfInt[2] = localCalendar.get(Calendar.DAY_OF_MONTH);
			arrayOfInt[3] = localCalendar.get(Calendar.HOUR_OF_DAY);
			arrayOfInt[4] = localCalendar.get(Calendar.MINUTE);
			arrayOfInt[5] = localCalendar.get(Calendar.SECOND);
		}
		catch (NullPointerException localNullPointerException)
		{
			localNullPointerException.printStackTrace();
		}
		// If the NullPointerException is caught, the slots not yet filled stay 0.
		return arrayOfInt;
	}
	
	/**
	 * Field 0 to 5 selects year, month 1-12, day, hour 0-23, minute or second in GMT. Any other
	 * field returns 99; for example, field 6 gives 99.
	 */
	public static int fromNative_GetDateGMT(int field)
	{
		int r = 99;
		
		Calendar localCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		switch (field) {
		case 0:
			r = localCalendar.get(Calendar.YEAR);
			break;
		case 1:
			r = (1 + localCalendar.get(Calendar.MONTH));
			break;
		case 2:
			r = localCalendar.get(Calendar.DAY_OF_MONTH);
			break;
		case 3:
			r = localCalendar.get(Calendar.HOUR_OF_DAY);
			break;
		case 4:
			r = localCalendar.get(Calendar.MINUTE);
			break;
		case 5:
			r = localCalendar.get(Calendar.SECOND);
			break;
		}
		
		return r;
	}
	
	/**
	 * Follows the same fallback rules as fromNative_GetAndroidID, reading udid.
	 */
	public static byte[] fromNative_GetDeviceID()
	{
		try
		{
			if ((SnoopysStreetFairActivity.udid != null) && (!"".equals(SnoopysStreetFairActivity.udid)))
			{
				return SnoopysStreetFairActivity.udid.getBytes();
			}
		}
		catch (Exception localException)
		{
			Log.w("devlog", "fromNative_GetDeviceID", localException);
		}
		return new byte[0];
	}
	
	/**
	 * Returns Build.MODEL as bytes, or an empty array when it is null, empty or throws.
	 */
	public static byte[] fromNative_GetDeviceName()
	{
		try {
			if ( Build.MODEL != null && !"".equals(Build.MODEL)) {
				return Build.MODEL.getBytes();
			}
		} catch (Exception e) {
			Log.w("devlog", "fromNative_GetDeviceName", e);
		}
		return new byte[0];
	}
	
	/**
	 * Delegates to the activity with paramInt unchanged.
	 */
	public static int[] fromNative_GetDisplaySize(int paramInt) {
		return SnoopysStreetFairActivity.GetDisplaySize(paramInt);
	}
	
	/**
	 * The "entry" value is itself a JSON string and is parsed a second time. For example, entry
	 * "{\"rwd_jalnedor\":1,\"get_jalnedor\":2}" with vip "{\"flg\":0,\"rk\":3}" sends {1,2,0,3}
	 * and count 4.
	 */
	public static void fromNative_GetEntryParse(String args) {
		Log.v("CC_Android fromNative_GetEntryParse", "/========== START ==========/");
		int[] r = new int[4];
		// The callback runs only after all four values parse, so native never sees the 9999
		// marker; any JSONException skips the callback entirely.
		r[0] = 9999;

		try {
			JSONObject allData = new JSONObject(args);
			// entry
			String temp = allData.getString("entry");
			// parse
			JSONObject obj = new JSONObject(temp);
			r[0] = obj.getInt("rwd_jalnedor");
			r[1] = obj.getInt("get_jalnedor");
			// vip
			String vip = allData.getString("vip");
			obj = new JSONObject(vip);
			r[2] = obj.getInt("flg");
			r[3] = obj.getInt("rk");
			
			if (activity != null) {
				activity.nativeGetEntryParse(r, 4);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.v("CC_Android fromNative_GetEntryParse", "/==========  END  ==========/");
	}
	
	/**
	 * Each top-level value must be an object holding supportid, category, item_id, place, quantity
	 * and message. A missing field throws JSONException, which ends the whole parse and sends no
	 * more callbacks.
	 */
	public static void fromNative_GetEventValueParse(String args) {
		
		int maxEventSize = 10;
		int[] supportid = new int[maxEventSize];
		int[] category = new int[maxEventSize];
		int[] item_id = new int[maxEventSize];
		int[] place = new int[maxEventSize];
		int[] quantity = new int[maxEventSize];
		String[] message = new String[maxEventSize];
		
		
		try {
			JSONObject allData = new JSONObject(args);
			
			int dataLength = allData.length();
			Iterator<String> keys = allData.keys();
			Log.v("length = ", ""+dataLength);
			
			// More than ten top-level keys abandons the parse with no callback at all, because
			// each array holds only ten entries.
			if (dataLength > maxEventSize) {
				return;
			}

			JSONObject targetData = null;
			if (allData != null) {
				int i = 0;
				// i counts accepted entries only, so a rejected entry is overwritten by the next
				// key in the same slot.
				while(keys.hasNext()) {
					String key = keys.next();
					targetData = allData.getJSONObject(key);
					
					if (targetData == null) {
						for (int j = 0; j < maxEventSize; j++) {
							// default Value
							supportid[j] = 0;
							category[j] = 0;
							item_id[j] = 0;
							place[j] = 0;
							quantity[j] = 0;
							message[j] = "";
						}
						continue;
					}

					String ret_supportid = targetData.getString("supportid");
					String ret_category = targetData.getString("category");
					String ret_item_id = targetData.getString("item_id");
					String ret_place = targetData.getString("place");
					String ret_quantity = targetData.getString("quantity");
					String ret_message = targetData.getString("message");

					// strがnullならerrorの値を入れる
					boolean dataEnable = true;
					if (ret_supportid != null) {
						// Integer.valueOf throws NumberFormatException on non-numeric text. The
						// JSONException handler does not catch it.
						supportid[i] = Integer.valueOf(ret_supportid);
					} else {
						supportid[i] = 0;
						dataEnable =false;
					}
					if (ret_category != null) {
						category[i] = Integer.valueOf(ret_category);
					} else {
						category[i] = 0;
						dataEnable =false;
					}
					if (ret_item_id != null) {
						item_id[i] = Integer.valueOf(ret_item_id);
					} else {
						item_id[i] = 0;
						dataEnable =false;
					}
					if (ret_place != null) {
						place[i] = Integer.valueOf(ret_place);
					} else {
						place[i] = 0;
						dataEnable =false;
					}
					if (ret_quantity != null) {
						quantity[i] = Integer.valueOf(ret_quantity);
					} else {
						quantity[i] = 0;
						dataEnable =false;
					}
					if (ret_message != null) {
						message[i] = ret_message;
					} else {
						message[i] = "error";
						dataEnable = false;
					}
					
					// A rejected entry is zeroed and i stays where it is.
					if (dataEnable == false) {
						supportid[i] = 0;
						category[i] = 0;
						item_id[i] = 0;
						place[i] = 0;
						quantity[i] = 0;
						message[i] = "";
					} else {
						i++;
					}
					
					// The callback fires once per key with the running count: three valid keys
					// call it with counts 1, 2 and 3, each time passing all ten-slot arrays.
					if (activity != null) {
						activity.nativeGetEventValueParse(supportid, category,item_id,place,quantity,message, i);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * SimpleDateFormat uses the device's default time zone and locale; "MMMM" writes the full
	 * month name and "dd" pads the day to two digits.
	 */
	public static byte[] fromNative_GetFormattedDate(long mili)
	{
		Date date = new Date(mili);
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy");
		String dateStr = dateFormat.format(date);
		return dateStr.getBytes();
	}
	
	/**
	 * Uses the same pattern as fromNative_GetFormattedDate, followed by " - " and 24-hour time
	 * with seconds.
	 */
	public static byte[] fromNative_GetFormattedDateAndTime(long mili)
	{
		Date date = new Date(mili);
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM dd, yyyy - HH:mm:ss");
		String dateStr = dateFormat.format(date);
		return dateStr.getBytes();
	}
	
	public static long fromNative_GetGMTOffset()
	{
		// The deprecated Date setters read their arguments in the device's local zone, so the
		// result is the GMT wall-clock time read in that zone, in epoch seconds. Only the two log
		// lines differ in how they compute it.
		Calendar localCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
   		Date date = new Date();
   		date.setYear(localCalendar.get(Calendar.YEAR) - 1900);
   		date.setMonth(localCalendar.get(Calendar.MONTH));
   		date.setDate(localCalendar.get(Calendar.DAY_OF_MONTH));
   		date.setHours(localCalendar.get(Calendar.HOUR_OF_DAY));
   		date.setMinutes(localCalendar.get(Calendar.MINUTE));
   		date.setSeconds(localCalendar.get(Calendar.SECOND));
		Log.d("javaGetGMTOffset", "time="+date.getTime()/1000);
		Log.d("javaGetGMTOffset", "time="+localCalendar.getTimeInMillis() / 1000L);
		return date.getTime()/1000;
	}
	
	/**
	 * Follows the same fallback rules as fromNative_GetAndroidID, reading imei.
	 */
	public static byte[] fromNative_GetIMEI()
	{
		try
		{
			if ((SnoopysStreetFairActivity.imei != null) && (!"".equals(SnoopysStreetFairActivity.imei)))
			{
				return SnoopysStreetFairActivity.imei.getBytes();
			}
		}
		catch (Exception localException)
		{
			Log.w("devlog", "fromNative_GetIMEI", localException);
		}
		return new byte[0];
	}
	
	/**
	 * Posts code 13800 with an empty bundle. fromNative_GetMemorySize, by contrast, returns the
	 * activity's figures directly.
	 */
	public static void fromNative_GetMemInfo()
	{
		SnoopysStreetFairActivity.runSystemThread(13800, new Bundle());
	}
	
	public static int[] fromNative_GetMemorySize()
	{
		return SnoopysStreetFairActivity.getMemoryInfo();
	}
	
	/**
	 * Returns the API level, or 0 only if reading it throws.
	 */
	public static int fromNative_GetOSVersion()
	{
		try
		{
			return Build.VERSION.SDK_INT;
		}
		catch (Exception localException)
		{
			Log.w("devlog", "fromNative_GetOSVersion", localException);
		}
		return 0;
	}
	
	/**
	 * A null productId throws NullPointerException; there is no empty fallback.
	 */
	public static byte[] fromNative_GetProductID()
	{
		return SnoopysStreetFairActivity.productId.getBytes();
	}
	
	public static void fromNative_GooglePlayPurchaseRequest(String productId, float price, String cpPayload) {
		SnoopysStreetFairActivity.runSystemThread(13000, new Bundle());
	}
	
	/**
	 * The three hide calls send the same x, y and force keys and differ only in code: 13111 here,
	 * 13052 for the infobar and 13101 for the web view infobar.
	 */
	public static void fromNative_HideFixWebView(int x, int y, boolean force) {
		Bundle bundle = new Bundle();
		bundle.putInt("x", x);
		bundle.putInt("y", y);
		bundle.putBoolean("force",force);
		SnoopysStreetFairActivity.runSystemThread(13111, bundle);
    }
	
	public static void fromNative_HideInfobar(int x, int y, boolean force) {
		Bundle bundle = new Bundle();
		bundle.putInt("x", x);
		bundle.putInt("y", y);
		bundle.putBoolean("force",force);
		SnoopysStreetFairActivity.runSystemThread(13052, bundle);
	}
	
	/**
	 * Posts code 12354 with an empty bundle.
	 */
	public static void fromNative_HideWebView()
	{
		Bundle localBundle = new Bundle();
		SnoopysStreetFairActivity.runSystemThread(12354, localBundle);
	}
	
	public static void fromNative_HideWebViewInfobar(int x, int y, boolean force) {
		Bundle bundle = new Bundle();
		bundle.putInt("x", x);
		bundle.putInt("y", y);
		bundle.putBoolean("force",force);
		SnoopysStreetFairActivity.runSystemThread(13101, bundle);
	}
	
	/**
	 * Asks the activity's isConnected() each time, instead of reading the cached flag that
	 * fromNative_Connected uses.
	 */
	public static boolean fromNative_IsConnected()
	{
		Log.d("fromNative", "Is Connected?");
		return SnoopysStreetFairActivity.isConnected();
	}
	
	/**
	 * True while the activity's fixWebView field is non-null.
	 */
	public static boolean fromNative_IsOpenFixWebView()
	{
		return SnoopysStreetFairActivity.fixWebView != null;
	}
	
	/**
	 * Posts code 12998 with an empty bundle.
	 */
	public static void fromNative_LaunchCardsGallery()
	{
		Bundle localBundle = new Bundle();
		SnoopysStreetFairActivity.runSystemThread(12998, localBundle);
	}
	
	/**
	 * Arrays.copyOf turns the Object array into a String array and throws ArrayStoreException if
	 * any element is not a String. The gallery is always opened with centerContent false.
	 */
	public static void fromNative_LaunchGallery(Object[] paramArrayOfObject, int paramInt)
	{
		Bundle localBundle = new Bundle();
		localBundle.putStringArray("files", Arrays.copyOf(paramArrayOfObject, paramArrayOfObject.length, String[].class));
		localBundle.putInt("firstPage", paramInt);
		localBundle.putBoolean("centerContent", false);
		SnoopysStreetFairActivity.runSystemThread(12999, localBundle);
	}
	
	/**
	 * This launcher and the nickname, migration password and e-mail launchers pass a null bundle,
	 * not an empty one.
	 */
	public static void fromNative_LaunchRefferalActivity()
	{
		SnoopysStreetFairActivity.runSystemThread(13001, null);
	}
	
	public static void fromNative_LaunchSearchNicknameActivity()
	{
		SnoopysStreetFairActivity.runSystemThread(13400, null);
	}
	
	/**
	 * The URL goes under "url" with code 12355.
	 */
	public static void fromNative_LaunchURL(String paramString)
	{
		Bundle localBundle = new Bundle();
		localBundle.putString("url", paramString);
		SnoopysStreetFairActivity.runSystemThread(12355, localBundle);
	}
	
	/**
	 * Asks the activity on the caller's thread and needs the constructor to have run.
	 */
	public static boolean fromNative_LoggedIn()
	{
		return activity.IsLoggedIn();
	}
	
	/**
	 * The activity computes the hash; its String result is returned as bytes.
	 */
	public static byte[] fromNative_MD5Data(byte[] data, int length)
	{
		return activity.md5Data(data, length).getBytes();
	}
	
	public static byte[] fromNative_MD5String(String paramString)
	{
		return activity.md5String(paramString).getBytes();
	}
	
	/**
	 * Both flags go under "tps" and "pco" with code 13900.
	 */
	public static void fromNative_MarketingInfo(boolean tps, boolean pco)
	{
		Bundle localBundle = new Bundle();
		localBundle.putBoolean("tps", tps);
		localBundle.putBoolean("pco", pco);
		SnoopysStreetFairActivity.runSystemThread(13900, localBundle);
	}
	
	/**
	 * The arguments go into a bundle and are read straight back out for the NewRequestTask
	 * constructor. The task is executed before connectivity is checked, so it starts even when
	 * false is returned for a missing connection.
	 */
	public static boolean fromNative_NewRequest(String paramString1, String paramString2, int paramInt1, int paramInt2, int paramInt3)
	{
		// A null query throws NullPointerException here, before any task is created.
		Log.d("Server", paramString2.toString());
		
		boolean flg = false;

		Bundle bundle = new Bundle();
		bundle.putString("url", paramString1);
		bundle.putString("query", paramString2);
		bundle.putInt("callback", paramInt1);
		bundle.putInt("pointer", paramInt2);
		bundle.putInt("postFlg", paramInt3);
		Log.e("NewRequest", paramString2 + ":" + paramInt3 + ":" + paramInt2 + ":" + paramInt1);

		
		NewRequestTask requestTask = new NewRequestTask(bundle.getString("url"), 
				bundle.getString("query"), bundle.getInt("callback"), 
				bundle.getInt("pointer"), bundle.getInt("postFlg"));
		
		if (requestTask != null) {
			flg = true;
			Log.d("NewRequest", "About To Execute");
			requestTask.execute();
		} else {
			Log.d("NewRequest", "Failed!!!");
			flg = false;
		}
		
		// False when offline, even though the task has already been executed.
		if (SnoopysStreetFairActivity.isConnected() == false) {
			Log.d("NewRequest", "No Connect");
			flg = false;
		}
		
		return flg;
	}
	
	/**
	 * The flag goes under "type" with code 13201.
	 */
	public static void fromNative_NickNameAlertDialog(int flag)
	{
		Bundle localBundle = new Bundle();
		localBundle.putInt("type", flag);
		SnoopysStreetFairActivity.runSystemThread(13201, localBundle);
	}
	
	
	/**
	 * This call and the migration and support page calls go straight to the activity on the
	 * caller's thread instead of through runSystemThread.
	 */
	public static void fromNative_OpenGooglePlay()
	{
		Log.v("DEVUSER", "JAVA side Open Google Play");
		activity.openGooglePlay();
	}
	
	public static void fromNative_OpenMigrationInfoPage()
	{
		activity.openMigrationInfoPage();
	}
	
	public static void fromNative_OpenSupportPage()
	{
		Log.v("DEVUSER", "JAVA side Open Support Page");
		activity.openSupportPage();
	}
	
	/**
	 * The flag goes under "data" with code 12374.
	 */
	public static void fromNative_ProgressBar(int flag)
	{
		Bundle localBundle = new Bundle();
		localBundle.putInt("data", flag);
		SnoopysStreetFairActivity.runSystemThread(12374, localBundle);
	}
	/**
	 * Sends the same x, y and force keys as the hide calls, with code 13112.
	 */
	public static void fromNative_ReloadFixWebView(int x, int y, boolean force) {
		Bundle bundle = new Bundle();
		bundle.putInt("x", x);
		bundle.putInt("y", y);
		bundle.putBoolean("force",force);
		SnoopysStreetFairActivity.runSystemThread(13112, bundle);
    }
	
	/**
	 * Posts code 13500 with an empty bundle.
	 */
	public static void fromNative_RewardView() {
		SnoopysStreetFairActivity.runSystemThread(13500, new Bundle());
	}
	
	/**
	 * Builds a little-endian direct buffer for native code. Layout: ID as int at byte 0, StartTime
	 * as long at 4, EndTime as long at 12, Flg as int at 20, ItemID as int at 24, and text from
	 * byte 28.
	 */
	public static void fromNative_SaleSettingParse(String args) {
		Log.v("CC_Android fromNative_SaleSettingParse", "/========== START ==========/");
		Log.v("getEventValueString = ", args);
		
		String temp;
		ByteBuffer buffer = null;
		// The 1000 bytes leave room for (1000 - 28) / 2 = 486 text chars. Longer text makes
		// putChar throw IndexOutOfBoundsException, which the JSONException handler does not catch;
		// neither does it catch a NumberFormatException from the parse calls.
		buffer = ByteBuffer.allocateDirect(1000);
		buffer.order(ByteOrder.LITTLE_ENDIAN);
		int offset = 0;
		
		try {
			JSONObject obj = new JSONObject(args);
			JSONObject allData= obj.getJSONObject("GameSettingFair");
			temp = allData.getString("ID");
			// Absolute puts never move the buffer's position, so offset alone decides where each
			// field lands.
			buffer.putInt(offset, Integer.parseInt(temp));
			offset += 4;
			temp = allData.getString("StartTime");
			buffer.putLong(offset, Long.parseLong(temp));
			offset += 8;
			temp = allData.getString("EndTime");
			buffer.putLong(offset, Long.parseLong(temp));
			offset += 8;
			
			allData = allData.getJSONObject("Info");
			temp = allData.getString("Flg");
			buffer.putInt(offset, Integer.parseInt(temp));
			offset += 4;
			temp = allData.getString("ItemID");
			buffer.putInt(offset, Integer.parseInt(temp));
			offset += 4;
			
			
			// テキストは終端NULLなし
			
			temp = allData.getString("Text");
			
			// Each char is written as two little-endian bytes. The text has no terminating NUL
			// and no length field.
			for (int i = 0; i < temp.length(); i++) {
				buffer.putChar(offset, temp.charAt(i));
				offset += 2;
			}
			
			if (activity != null) {
				activity.nativeGetSaleSettingParse(buffer);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Posts code 14000 with a null bundle.
	 */
	public static void fromNative_SendEmail()
	{
		SnoopysStreetFairActivity.runSystemThread(14000, null);
	}
	
	/**
	 * Passes all four values unchanged to ubaSendEvent.
	 */
	public static void fromNative_SendEvent(String category, String action, String label, int value)
	{
		SnoopysStreetFairActivity.ubaSendEvent(category, action, label, value);
	}
	
	/**
	 * True starts listening at the given interval; false stops listening and ignores the interval.
	 */
	public static void fromNative_SetAccelerometerSensor(boolean flag, float interval)
	{
		if (flag)
		{
			 SnoopysStreetFairActivity.accelerometerListener.startListening(interval);
			 return;
		}
		SnoopysStreetFairActivity.accelerometerListener.stopListening();
	}
	
	/**
	 * Writes directly into the activity's static field; fromNative_SetNickName does the same with
	 * nickname.
	 */
	public static void fromNative_SetHiveID(String paramString)
	{
		SnoopysStreetFairActivity.hiveId = paramString;
	}
	
	/**
	 * The second log line shows the previous offer before it is overwritten.
	 */
	public static void fromNative_SetIapOffer(int type, int sd, int itemId)
	{
		Log.d("CC_Android", "SetIapOffer type=" + type + " sd=" + sd + " itemId=" + itemId);
		Log.d("CC_Android", "SetIapOffer iapOfferType=" + iapOfferType + " iapOfferSD=" + iapOfferSd + " iapOfferItemID=" + iapOfferItemId);
		iapOfferType = type;
		iapOfferSd = sd;
		iapOfferItemId = itemId;
	}
	
	public static void fromNative_SetNickName(String paramString)
	{
		SnoopysStreetFairActivity.nickname = paramString;
	}
	
	/**
	 * The index must be 0 to 51; anything outside throws ArrayIndexOutOfBoundsException.
	 * fromNative_SetPNameArr follows the same rule.
	 */
	public static void fromNative_SetPCostArr(int index, String cost)
	{
		playerCosts[index] = cost;
	}
	
	public static void fromNative_SetPNameArr(int index, String name)
	{
		playerNames[index] = name;
	}
	
	/**
	 * Stores the three values in the activity's static fields.
	 */
	public static void fromNative_SetPlayerInfo(int level, int sd, int coin)
	{
		SnoopysStreetFairActivity.playerLevel = level;
		SnoopysStreetFairActivity.playerSd = sd;
		SnoopysStreetFairActivity.playerCoin = coin;
		Log.v("SetPlayerInfo", ""+" Level="+level+" SD="+sd+" Coin="+coin);
	}
	
	/**
	 * Defaults to showing the home button and not opening the infobar afterwards.
	 */
	public static void fromNative_ShowFixWebView(int x, int y, int w, int h, String url) {
		fromNative_ShowFixWebView(x, y, w, h, url, true, false);
	}
	public static void fromNative_ShowFixWebView(int x, int y, int w, int h, String url, 
			boolean displayHomeButton, boolean afterOpenInfobar) {
		Log.v("DEVUSER WV ", "JAVA fromNative_ShowFixWebView x = " + x + " y = " + y + " w = " + w + " h = " + h + " url = " + url);
		
		Bundle bundle = new Bundle();
		bundle.putInt("x", x);
		bundle.putInt("y", y);
		bundle.putInt("w", w);
		bundle.putInt("h", h);
		bundle.putString("url", url);
		bundle.putBoolean("displayHomeButton", displayHomeButton);
		bundle.putBoolean("afterOpenInfobar", afterOpenInfobar);
		SnoopysStreetFairActivity.runSystemThread(13110, bundle);
	}
	
	/**
	 * The URL is handed over through WebViewActivity's static setters before code 12997 is posted
	 * with an empty bundle, so the setters must run first. The help page clears the launch data to
	 * "".
	 */
	public static void fromNative_ShowHelpPage()
	{
		Bundle bundle = new Bundle();
		
		WebViewActivity.setLaunchURL(WebViewActivity.helpURL);
		WebViewActivity.setLaunchURLData("");
		
		SnoopysStreetFairActivity.runSystemThread(12997, bundle);
	}
	/**
	 * Posts the same code 12997 as the help page, with the rank URL and the player id set as
	 * launch data.
	 */
	public static void fromNative_ShowRankPage(String rankData, String playerId)
	{
		Bundle bundle = new Bundle();
		Log.d("SHOW RANK java", "fromNative_ShowRankPage");
		Log.d("SHOW RANK java", rankData + "?" + playerId);
		
		WebViewActivity.setLaunchURL(rankData);
		WebViewActivity.setLaunchURLData(playerId);
		
		SnoopysStreetFairActivity.runSystemThread(12997, bundle);
	}
	
	/**
	 * Posts code 12353 with an empty bundle.
	 */
	public static void fromNative_ShowWebView()
	{
		Bundle localBundle = new Bundle();
		SnoopysStreetFairActivity.runSystemThread(12353, localBundle);
	}
	
	/**
	 * Sends x, y, w, h and url under those keys with code 13100.
	 */
	public static void fromNative_ShowWebViewInfobar(int x, int y, int w, int h, String url) {
		Log.v("DEVUSER WV ", "JAVA fromNative_ShowWebViewInfobar x = " + x + " y = " + y + " w = " + w + " h = " + h + " url = " + url);
		
		Bundle bundle = new Bundle();
		bundle.putInt("x", x);
		bundle.putInt("y", y);
		bundle.putInt("w", w);
		bundle.putInt("h", h);
		bundle.putString("url", url);
		SnoopysStreetFairActivity.runSystemThread(13100, bundle);
	}
	
	public static boolean fromNative_SoundsLoaded() {
			// Sounds count as loaded only once the sound manager exists and is no longer loading.
			return (SnoopysStreetFairActivity.soundManager != null && !SnoopysStreetFairActivity.soundsLoading);		
	}
	
	/**
	 * Sends only the URL, with code 13050.
	 */
	public static void fromNative_StartInfobar(String url) {
		Log.v("DEVUSER WV ", "JAVA fromNative_StartInfobar url = " + url);
		
		Bundle bundle = new Bundle();
		bundle.putString("url", url);
		SnoopysStreetFairActivity.runSystemThread(13050, bundle);
	}
	
	/**
	 * Passes the buffer unchanged to the activity.
	 */
	public static void fromNative_TakeScreenshot(byte[] paramArrayOfByte)
	{
		SnoopysStreetFairActivity.takeScreenshot(paramArrayOfByte);
	}

	/**
	 * Returns true as soon as code 12357 is posted; the outcome of the request never affects the
	 * return value.
	 */
	public static boolean fromNative_URLRequest(String paramString)
	{
		Log.d("fromNative", "URLRequest");
		Bundle localBundle = new Bundle();
		localBundle.putString("url", paramString);
	    SnoopysStreetFairActivity.runSystemThread(12357, localBundle);
		return true;
	}
	
	/**
	 * visible is never read. RemoveViewsTask runs on uiHandler 1500 ms later, and the method
	 * returns false on every call.
	 */
	public static boolean fromNative_changeInitView(boolean visible) {
		activity.uiHandler.postDelayed(new RemoveViewsTask(), 1500);
		return false;
	}

	/**
	 * True only when some source yields a length other than -1. The order is: the external package
	 * assets folder or the expansion zips, then APK assets or the app's private files.
	 * fromNative_fileGetSize and fromNative_fileRead use the same order.
	 */
	public static boolean fromNative_doesFileExist(String path)
	{
		InputStream ins = null;
	    boolean b = true;
	    int fileLength = -1;
	    
    	try
		{	File f = null;
		
			// && binds tighter than ||, so this matches any .cct.mid path, or a path that starts
			// with iphone4_ and contains .bin.
			if (path.contains(".cct.mid") || path.indexOf("iphone4_") == 0 && path.contains(".bin")) {
				
				// The file is looked for at <external storage>/Android/data/<package
				// name>/assets/<path>.
				File dirPath = Environment.getExternalStorageDirectory();
				File path2 = new File(dirPath.getAbsolutePath()+
						"/Android/data/"+activity.getPackageName());
				f = new File(path2, "assets/"+path);
				
				if (f.exists()) {

					FileInputStream fin = new FileInputStream(f);
					// available() serves as the size for these local files.
					fileLength = fin.available();
					fin.close();
				}
				else {
					fileLength = -1;
				}
			} else if (path.contains(".dat.mid")) {
				
				f = new File(path);
				ZipFile cf = null;
				ZipEntry cEntry = null;
				// From API level N upward, .dat.mid files are looked for in the external assets
				// folder. Below that, the expansion zips are searched by bare file name, so
				// "a/b.dat.mid" matches entry "b.dat.mid".
				if (SnoopysStreetFairActivity.osVersion >= Build.VERSION_CODES.N) {
					
					File dirPath = Environment.getExternalStorageDirectory();
					File path2 = new File(dirPath.getAbsolutePath()+
							"/Android/data/"+activity.getPackageName());
					f = new File(path2, "assets/"+path);
					
					if (f.exists()) {

						FileInputStream fin = new FileInputStream(f);
						fileLength = fin.available();
						fin.close();
					}
					else {
						fileLength = -1;
					}
				} else {
					// The first zip that contains the entry wins.
					for (int i = 0; i < SnoopysStreetFairActivity.expansionZips.size(); i++) {
						cf = SnoopysStreetFairActivity.expansionZips.get(i);
						cEntry = cf.getEntry(f.getName());
						if (cEntry != null) {
							fileLength = (int) cEntry.getSize();
							break;
						}
					}
				}
			}
			else {
				fileLength = -1;
			}
			
			// A length already found skips both fallbacks. Otherwise, paths containing any of the
			// listed markers are opened below; .dat.mid also contains .dat, so it is caught here
			// too.
			if (fileLength != -1) {

			} else if (path.contains(".smurfmap") || path.contains(".smurfsmap") || path.contains(".dat") || path.contains(".jpg") || path.contains(".caf")
					|| path.contains("2011") || path.contains("2012") || path.contains("2013") || path.contains(".mkt") ) {
				// .dat.mid falls back to APK assets; every other marked path is read from the
				// app's private files directory.
				if (path.contains(".dat.mid")) {
					AssetFileDescriptor afd = activity.getAssets().openFd(path);
					fileLength = (int) afd.getLength();
					afd.close();
				} else {
					ins = activity.openFileInput(path);
					fileLength = ins.available();
					ins.close();
				}
			} else {
				// All remaining paths, including a .cct.mid not found externally, fall back to APK
				// assets: a missing "x.cct.mid" is opened as asset "x.cct.mid".
				AssetFileDescriptor afd = activity.getAssets().openFd(path);
				fileLength = (int) afd.getLength();
				afd.close();
			}
		} catch (Exception e) {
		    // Any exception, such as openFd on a missing asset, makes the result false.
		    Log.v("doesFileExist", e.getLocalizedMessage());
		    b = false;
		}
		if(fileLength == -1) b = false;
	    return b;
	}
	
	
	/**
	 * False when no zip manager exists or the lookup throws. A found descriptor is closed at once,
	 * because only its existence matters.
	 */
	public static boolean fromNative_doesFileExistInZip(String filename) {
		boolean returnData = false;
    	AssetFileDescriptor fileDescpriptor = null;

		try {
			if (SnoopysStreetFairActivity.zipResourceManager != null) {
				ZipResourceManager manager = SnoopysStreetFairActivity.zipResourceManager;
				int zipIndex = manager.largerFileIndex;
				
				// Only the zip at manager.largerFileIndex is searched, so files in the other zips are
				// not found.
				fileDescpriptor = manager.zipFiles[zipIndex].getAssetFileDescriptor(filename);
				if (fileDescpriptor != null ) {
					Log.e("-file serch--", "----okFileInZip fileDescpriptor---------------");
					fileDescpriptor.close();
					returnData = true;
				} else {
					Log.e("-file serch--", "----noFileInZip fileDescpriptor---------------");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("-file serch--", "----error noFileInZip--"+e.toString());
		}
		
		return returnData;
	}
	
	/**
	 * openFileOutput in MODE_APPEND adds the bytes at the end of the file.
	 */
	public static boolean fromNative_fileAppend(String path, int position, int bytesToWrite, byte buffer[])
	{
		// True only after open, position, write and close all succeed.
		boolean r = false;
		
		try {
			FileOutputStream fos = activity.openFileOutput(path, Context.MODE_APPEND);
			FileChannel fc = fos.getChannel();
			fc.position(position);
			fos.write(buffer, 0, bytesToWrite);
			fos.close();
			r = true;
		} catch (Exception e) {
			e.printStackTrace();
			return r;
		}
		
		return r;
	}

	/**
	 * Paths are relative to the app's files directory. True only when the file existed and delete
	 * succeeded; any exception gives false.
	 */
	public static boolean fromNative_fileDelete(String path) {
		boolean r = false;
		
		try
		{
			File f = new File(activity.getFilesDir(), path);
			if ((f.exists()) && (f.delete())) return true;
		} catch (Exception e) {
			e.printStackTrace();	
		}
		return r;
	}
	
	/**
	 * Uses the same lookup order as fromNative_doesFileExist but returns the length. The result is
	 * -1 when nothing is found or any step throws.
	 */
	public static int fromNative_fileGetSize(String path) {
		
		AssetFileDescriptor afd = null;
		InputStream ins = null;
		File dirPath = null;
		File path2 = null;
		
		int fileLength = -1;
		
		try {
	        // This is the negation of the external-assets test in fromNative_doesFileExist. A path
	        // that is neither external nor .dat.mid starts at -1 and goes straight to the
	        // fallbacks.
	        if (!path.contains(".cct.mid") &&
	        	!(path.indexOf("iphone4_") == 0 && path.contains(".bin"))) {
	        	if (path.contains(".dat.mid")) {
	        		File f = new File(path);
	        		ZipFile cf = null;
					ZipEntry cEntry = null;
					if (SnoopysStreetFairActivity.osVersion >= Build.VERSION_CODES.N) {

						dirPath = Environment.getExternalStorageDirectory();
						path2 = new File(dirPath.getAbsolutePath()+
								"/Android/data/"+activity.getPackageName());
						f = new File(path2, "assets/"+path);
						if (f.exists()) {
							FileInputStream fin = new FileInputStream(f);
							fileLength = fin.available();
							fin.close();
						}
						else {
							fileLength = -1;
						}
					} else {
	        			for (int i = 0; i < SnoopysStreetFairActivity.expansionZips.size(); i++) {
	        				cf = SnoopysStreetFairActivity.expansionZips.get(i);
	        				cEntry = cf.getEntry(f.getName());
	        				if (cEntry != null) {
	        					fileLength = (int)cEntry.getSize();
	        					break;
	        				}
	        			}
					}
	        	}
	        } else {
				// A .cct.mid or iphone4_ .bin path checks only the external assets folder here,
				// then falls through to the fallbacks if it is absent.
				dirPath = Environment.getExternalStorageDirectory();
				path2 = new File(dirPath.getAbsolutePath()+
						"/Android/data/"+activity.getPackageName());
				
				File f = new File(path2, "assets/"+path);
				if (f.exists()) {
					FileInputStream fin = new FileInputStream(f);
					fileLength = fin.available();
					fin.close();
				}
				else {
					fileLength = -1;
				}
	        }
	        
	        if (fileLength != -1) {

			} else if (path.contains(".smurfmap") || path.contains(".smurfsmap") || 
					path.contains(".dat") || path.contains(".jpg") || path.contains(".caf") ||
					path.contains("2011") || path.contains("2012") || path.contains("2013") || path.contains(".mkt"))
	        {
	        	// The length of a .dat.mid comes from the APK asset descriptor; other marked paths
	        	// use available() on the private file.
	        	if (path.contains(".dat.mid")) {
	                afd = activity.getAssets().openFd(path);
	                fileLength = (int) afd.getLength();
	                afd.close();
	        	}
	        	else {
		        	ins = activity.openFileInput(path);
		        	fileLength = ins.available();
		        	ins.close();
	        	}
			}
	        else
	        {
	            // Unmarked paths take their length from the APK asset descriptor, and a missing
	            // asset throws, giving -1.
	            afd = activity.getAssets().openFd(path);
	            fileLength = (int) afd.getLength();
	            afd.close();
	        }
        } catch (Exception e) {
        	Log.d("FILECHECK", "error log 1");
        	e.printStackTrace();
        	fileLength = -1;
        }
        if (fileLength == -1L) {
        	fileLength = -1;
        }
        return fileLength;
	}
	
	/**
	 * Returns 0, not -1, when no zip manager exists; returns -1 when the zip at largerFileIndex
	 * lacks the name or an exception occurs.
	 */
	public static int fromNative_fileGetSizeInZip(String filename) {
    	int returnData = -1;
		try {

        	AssetFileDescriptor fileDescpriptor = null;
    		
    		if (SnoopysStreetFairActivity.zipResourceManager == null) {
    			returnData = 0;
    			return returnData;
    		}
    		
    		ZipResourceManager manager = SnoopysStreetFairActivity.zipResourceManager;
    		int zipIndex = manager.largerFileIndex;
    		
    		fileDescpriptor = manager.zipFiles[zipIndex].getAssetFileDescriptor(filename);
    		
    		if (fileDescpriptor == null) {
    		    
                Log.e("-file serch--", "----noFileInZip fileDescpriptor----getsize-----------");
    		} else {
            	// For marked names other than .dat.mid, the size comes from the private file of
            	// the same name, not from the zip entry that was found.
            	if (filename.contains(".smurfmap") || filename.contains(".smurfsmap") || filename.contains(".dat") || 
            			filename.contains(".jpg") || filename.contains(".caf") || filename.contains("2011") || 
            			filename.contains("2012") || filename.contains("2013") || filename.contains(".mkt"))
            	{
            		if (filename.contains(".dat.mid")) {
            			returnData = (int) fileDescpriptor.getLength();
            			fileDescpriptor.close();
            		}
            		else {
            			InputStream ins = activity.openFileInput(filename);
            			returnData = ins.available();
            			ins.close();
            		}
    			} else
    			{
    				returnData = (int)fileDescpriptor.getLength();
    				fileDescpriptor.close();
    			}
            	
        	    if (returnData != -1) {
                    Log.e("-file serch--", "----ok FileInZip filesize----"+returnData);
        	    } else {
                    Log.e("-file serch--", "----nothing FileInZip -getsize----UNKNOWN-------");
        	    	returnData = -1;
        	    }
    		}

     		
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("-file serch--", "----FileInZip -getsizeERROR" +e.toString());
		}


    	return returnData;
	}
	
	/**
	 * Reads a whole file as bytes, using the same lookup order as fromNative_fileGetSize, and
	 * returns null on any failure.
	 */
	public static byte[] fromNative_fileRead(String path) {
        AssetFileDescriptor afd = null;
		byte[] data = null;
		InputStream ins = null;
		File dirPath = null;
		File path2 = null;
		
		try {
	        if (!path.contains(".cct.mid") &&
	        	!(path.indexOf("iphone4_") == 0 && path.contains(".bin"))) {
	        	if (path.contains(".dat.mid")) {
	        		File f = new File(path);
	        		ZipFile cf = null;
					ZipEntry cEntry = null;
					if (SnoopysStreetFairActivity.osVersion >= Build.VERSION_CODES.N) {
						dirPath = Environment.getExternalStorageDirectory();
						path2 = new File(dirPath.getAbsolutePath()+
								"/Android/data/"+activity.getPackageName());
						f = new File(path2, "assets/"+path);
						if (f.exists()) {
			        		ins = new FileInputStream(f);
			        		// The array is sized from available() and filled by one read call.
			        		data = new byte[ins.available()];
			        		ins.read(data);
			        		ins.close();
			        		return data;
						}
					} else {
	        			for (int i = 0; i < SnoopysStreetFairActivity.expansionZips.size(); i++) {
	        				cf = SnoopysStreetFairActivity.expansionZips.get(i);
	        				cEntry = cf.getEntry(f.getName());
	        				if (cEntry != null) {
	        					ins = cf.getInputStream(cEntry);
	        					// The entry's uncompressed size sets the array length.
	        					data = new byte[(int) cEntry.getSize()];
	        					ins.read(data);
	        					ins.close();
	        					break;
	        				}
	        			}
					}
	        	}
	        } else {
				dirPath = Environment.getExternalStorageDirectory();
				path2 = new File(dirPath.getAbsolutePath()+
						"/Android/data/"+activity.getPackageName());
				
				File f = new File(path2, "assets/"+path);
				if (f.exists()) {
	        		ins = new FileInputStream(f);
	        		data = new byte[ins.available()];
	        		ins.read(data);
	        		ins.close();
	        		return data;
				}
	        }
	        
	        // Data already read from an expansion zip skips the fallbacks.
	        if (data != null) {
			} else if (path.contains(".smurfmap") || path.contains(".smurfsmap") || 
					path.contains(".dat") || path.contains(".jpg") || path.contains(".caf") 
					|| path.contains("2011") || path.contains("2012") || path.contains("2013") || path.contains(".mkt"))
	        {
	        	// .dat.mid takes its length from the asset descriptor, which is closed, and the
	        	// asset is then reopened as a stream for the read.
	        	if (path.contains(".dat.mid")) {
	        		afd = activity.getAssets().openFd(path);
	        		int fileLength = (int) afd.getLength();
	        	    afd.close();
	        	    ins = activity.getAssets().open(path);
	        		data = new byte[fileLength];
	        		ins.read(data);
	        		ins.close();
	        	}
	        	else {
		        	ins = activity.openFileInput(path);
		        	data = new byte[ins.available()];
		        	ins.read(data);
		        	ins.close();
	        	}
			}
	        else
	        {
	        	afd = activity.getAssets().openFd(path);
	        	int fileLength = (int) afd.getLength();
	        	afd.close();
	            ins = activity.getAssets().open(path);
	    		data = new byte[fileLength];
	    		ins.read(data);
	    		ins.close();
	        }
		} catch (Exception e) {
			e.printStackTrace();
			data = null;
		}
		
		return data;
	}
	
	/**
	 * Reads from the zip at largerFileIndex only. Returns null when the manager is null, the name
	 * is missing or an error occurs.
	 */
	public static byte[] fromNative_fileReadInZip(String filename) {
    	
		byte [] returnData = null;
		
		try {
        	AssetFileDescriptor fileDescpriptor = null;

        	if (SnoopysStreetFairActivity.zipResourceManager != null) {
        		ZipResourceManager manager = SnoopysStreetFairActivity.zipResourceManager;

        		int zipIndex = manager.largerFileIndex;
        		fileDescpriptor = manager.zipFiles[zipIndex].getAssetFileDescriptor(filename);
        		if (fileDescpriptor != null) {
        			Log.e("-file serch--", "---- readFileInZip fileDescpriptor---------------");
        			if (filename.contains(".smurfmap") || filename.contains(".smurfsmap") || filename.contains(".dat") || 
        					filename.contains(".jpg") || filename.contains(".caf") || filename.contains("2011") || 
        					filename.contains("2012") || filename.contains("2013") || filename.contains(".mkt")) 
        			{
        				if (filename.contains(".dat.mid")) {
        					int fileLength = (int) fileDescpriptor.getLength();
                			byte [] data = new byte[fileLength];
                			// An empty entry makes this store throw
                			// ArrayIndexOutOfBoundsException, so an empty file comes back as null
                			// through the catch.
                			data[0] = 0;
                			FileInputStream readStream = fileDescpriptor.createInputStream();
                			readStream.read(data);
        					fileDescpriptor.close();
        					returnData = data;
        					Log.e("-file serch--", "----ok readFileInZip !!!!!!!!!!!!!!!!!---"+data[0]);

        				}
        				else {
                			// Marked names other than .dat.mid are read from the private file of
                			// the same name, not from the zip.
                			InputStream ins = activity.openFileInput(filename);
                			byte [] data = new byte[ins.available()];
                			ins.read(data);
                			ins.close();
                			returnData = data;
        				}
        			} else {
       					int fileLength = (int) fileDescpriptor.getLength();
            			byte [] data = new byte[fileLength];
            			data[0] = 0;
            			FileInputStream readStream = fileDescpriptor.createInputStream();
            			readStream.read(data);
    					fileDescpriptor.close();
    					returnData = data;
    					Log.e("-file serch--", "----ok readFileInZip !!!!!!!!!!!!!!!!!---"+data[0]);
        			}
        		} else {
        			Log.e("-file serch--", "----error feadFileInZip fileDescpriptor---------------");
        		}
        	}
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.e("-file serch--", "--ERROR readFileInZip exception---"+e.toString());
			Log.e("-file serch--", "----ERROR readFileInZip ---------------");
		}

    	return returnData;
	}

	/**
	 * Both names are relative to the files directory. Nothing is returned, so a failed rename
	 * shows only as a missing success log.
	 */
	public static void fromNative_fileRename(String path, String nextPath) {
		try {
			Log.d("RENAME:"+path, "TO"+nextPath);
			File currentPath = new File(activity.getFilesDir(), path);
			if (currentPath.renameTo(new File(activity.getFilesDir(), nextPath))) {
				Log.d("SUCCESS!", "FILE RENAMED");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * MODE_PRIVATE truncates the file when opening it, so only the bytes written now remain. With
	 * a position above 0, the data lands at that offset after a gap.
	 */
	public static boolean fromNative_fileWrite(String path, int position, int bytesToWrite, byte buffer[]) {
		boolean r = false;
		FileOutputStream fos = null;
		try {
	        	fos = activity.openFileOutput(path, Context.MODE_PRIVATE);
	    		FileChannel fc = fos.getChannel();
	    	    // The stream shares the channel's position, so the following write starts at
	    	    // position.
	    	    fc.position(position);
	    	    fos.write(buffer,0,bytesToWrite);
	        	fos.close();
	        	Log.d("CC_ANDROID FILE WRITE:", path);
	        	r = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return r;
	}
	
	/**
	 * Nothing is written here. The byte count is stored as the pending save length and the save is
	 * left to DelayedSaveTask 500 ms later. The buffer itself is not passed on, and the method
	 * always returns false.
	 */
	public static boolean fromNative_fileWriteDelay(String path, int position, int bytesToWrite, byte buffer[]) {
		// A null buffer returns false without changing pendingSaveLength.
		if(buffer == null) {
			return false;
		}
		activity.pendingSaveLength = bytesToWrite;
        activity.uiHandler.postDelayed(new DelayedSaveTask(), 500);
		return false;
	}
	

	
	/**
	 * Effect channels are released only when soundManager exists; music channels are released in
	 * every case. Each channel's player must be non-null, since stopSound dereferences it.
	 */
	public static void fromNative_freeSound()
	{
		if (SnoopysStreetFairActivity.soundManager != null)
		{
			Iterator localIterator3 = effectChannels.iterator();
			while (localIterator3.hasNext()) {
				stopSound((SoundChannel)localIterator3.next());
			}
			effectChannels.clear();
		}
		Iterator localIterator2 = musicChannels.iterator();
		while (localIterator2.hasNext()) {
			stopSound((SoundChannel)localIterator2.next());
		}
		musicChannels.clear();
	}
	
	/**
	 * Converts seconds since 1970 to {year, month 1-12, day, hour, minute, second} in Tokyo time,
	 * the inverse of fromNative_to1970Offset.
	 */
	public static int[] fromNative_from1970Offset(long macSeconds)
	{
		Calendar localCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
		localCalendar.setTime(new Date(1000L * macSeconds));
		return new int[] { localCalendar.get(Calendar.YEAR), 1 + localCalendar.get(Calendar.MONTH), localCalendar.get(Calendar.DAY_OF_MONTH), localCalendar.get(Calendar.HOUR_OF_DAY), localCalendar.get(Calendar.MINUTE), localCalendar.get(Calendar.SECOND) };
	}
	
	/**
	 * Returns milliseconds, unlike fromNative_CCSecondsSince1970, which returns whole seconds.
	 */
	public static long fromNative_getCurrentTime()
	{
		return System.currentTimeMillis();
	}
	
	/**
	 * Gets an effect's length in seconds by preparing a throwaway MediaPlayer: a duration of 1500
	 * ms gives 1.5. Returns 0 when the file is not found or any step throws.
	 */
	public static float fromNative_getEffectsLength(int paramInt)
	{
		String str = effectNames[paramInt];
		AssetFileDescriptor afd = null;
        // Only .ogg names get the sounds/ prefix, and only those are searched in assetZips.
        if (str.contains(".ogg")) {
            str = "sounds/" + str;
        }
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
        	if (str.contains(".ogg") && str.contains("sounds")) {
            	for (int i = 0; i < SnoopysStreetFairActivity.assetZips.size(); i++) {
            		
            		afd = SnoopysStreetFairActivity.assetZips.get(i).getAssetFileDescriptor(str);
                	if (afd != null) {
                		mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
                				afd.getLength());
                		break;
                	} 
            	}
            }
        	// zipResourceManager must not be null here, even when an asset zip already matched. If
        	// it is null, the NullPointerException is caught and the method returns 0.
        	if (afd == null && SnoopysStreetFairActivity.zipResourceManager.isDisabled()) {
    			afd = activity.getAssets().openFd(str);
    			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(),
    					afd.getLength());
			}
        	
        	float r = 0;
        	
        	if (afd != null) {
        		mediaPlayer.prepare();
        		int l = mediaPlayer.getDuration();
        		mediaPlayer.reset();
            	mediaPlayer.release();
            	afd.close();
            	if (l == 0) {
            		r = 0;
            		return r;
            	}
            	r = l / 1000.0F;
        	}
        	
        	return r;
        } catch (Exception e) {
        	Log.d("EXCEPTION", "fromNative_getEffectsLength 0");
            e.printStackTrace();
            return 0;
        } finally {
        	// The finally block releases the player on every path, including failures before
        	// prepare.
        	mediaPlayer.release();
        }
	}

	/**
	 * Returns ZipResourceManager's static enabledState only when a manager instance exists,
	 * otherwise 0.
	 */
	public static int fromNative_getStateUseFile() {
		int useFlag = 0;
		if (SnoopysStreetFairActivity.zipResourceManager != null) {
			useFlag = ZipResourceManager.enabledState;
		}
		Log.e("===getUseFileState===", "-------getUseFileState=="+useFlag);
		return useFlag;
	}
	
	/**
	 * Never reads its arguments. It releases every effect and music channel like
	 * fromNative_freeSound, but without the soundManager check for effects.
	 */
	public static boolean fromNative_initSound(int a, int b, boolean c)
	{
		Iterator localIterator1 = effectChannels.iterator();
		while (localIterator1.hasNext()) {
				stopSound((SoundChannel)localIterator1.next());
		}
		effectChannels.clear();
			
	    	Iterator localIterator2 = musicChannels.iterator();
		while (localIterator2.hasNext()) {
				stopSound((SoundChannel)localIterator2.next());
		}
		musicChannels.clear();
		return true;
	}
	
	/**
	 * Effects marked finished but not yet purged have stopped players, so they report not playing.
	 */
	public static boolean fromNative_isEffectPlaying(int paramInt)
	{
		Iterator localIterator = effectChannels.iterator();
		while (localIterator.hasNext())
		{
			SoundChannel localSoundChannel = (SoundChannel)localIterator.next();
			if ((localSoundChannel.soundId == paramInt) &&
				(localSoundChannel.player.isPlaying()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Paused or stopped tracks report false, even though they stay loaded.
	 */
	public static boolean fromNative_isMusicPlaying(int soundID) {
		Iterator iterator = musicChannels.iterator();
		
		while (iterator.hasNext()) {
			SoundChannel sound = (SoundChannel) iterator.next();
			
			if (sound.soundId == soundID && sound.player.isPlaying()) {
				return true;		
			}
		}
		return false;
	}

	public static void fromNative_isWaitCounter() {
		// Counting only happens while the zip manager's zipStatus is 1.
		if (SnoopysStreetFairActivity.zipResourceManager != null
				&& SnoopysStreetFairActivity.zipResourceManager.zipStatus == 1) {
			SnoopysStreetFairActivity.zipResourceManager.checkCount++;
		}
	}

	/**
	 * True while startup must wait: a manager exists, it is not disabled and its zip is not ready
	 * yet.
	 */
	public static boolean fromNative_isWaitStartUp() {
		boolean returnBool = false;
		if (SnoopysStreetFairActivity.zipResourceManager != null && !SnoopysStreetFairActivity.zipResourceManager.isDisabled() && 
				!SnoopysStreetFairActivity.zipResourceManager.isZipReady()) {
			returnBool = true;
		}
		return returnBool;
	}

	/**
	 * Both download launchers use code 15000. The list variant adds "files" and puts its intent
	 * type under "scene".
	 */
	public static void fromNative_launchDownloadActivity(int _scene, boolean _listFlag) {
		Bundle bundle = new Bundle();
		bundle.putInt("scene", _scene);
		bundle.putBoolean("listFlag", _listFlag);
		SnoopysStreetFairActivity.runSystemThread(15000, bundle);
	}

	public static void fromNative_launchDownloadForListActivity(Object[] scenes, int _intentType, boolean fileTypeList) {
		Bundle bundle = new Bundle();
		bundle.putInt("scene", _intentType);
		bundle.putBoolean("listFlag", fileTypeList);
		bundle.putStringArray("files", Arrays.copyOf(scenes, scenes.length, String[].class));
		SnoopysStreetFairActivity.runSystemThread(15000, bundle);
	}

	/**
	 * Posts code 13600 with a null bundle.
	 */
	public static void fromNative_launchEnterMigrationPasswordActiviy() {
		SnoopysStreetFairActivity.runSystemThread(13600, null);
	}

	/**
	 * Only records the file name under the id; no file is opened until fromNative_startEffect or
	 * fromNative_getEffectsLength. The != compares references, but either way the slot ends up
	 * holding fileName.
	 */
	public static boolean fromNative_loadEffect(int soundId, String fileName)
	{
		if (effectNames[soundId] == null || effectNames[soundId] != fileName) {
			effectNames[soundId] = fileName;
		}
		return true;
	}
	
	public static boolean fromNative_loadMusic(int soundId, String fileName) {
		boolean r = false;
		
		// .mp3 names are mapped to .ogg before lookup, so "bgm.mp3" ends up as "music/bgm.ogg".
		if (fileName.contains(".mp3")) {
			fileName = fileName.replace(".mp3", ".ogg");
		}
		int index = -1;
		
		for (int i = 0; i < musicChannels.size(); i++) {
			
			SoundChannel sound = (SoundChannel)musicChannels.get(i);
			
			// An id that is already loaded returns true without reloading.
			if (soundId == sound.soundId) {
				return true;
			}
			
			// index ends at the last channel numbered 255 or lower. Every track loaded here gets
			// 255, so that is normally the last channel in the list.
			if (255 >= sound.channel) {
				index = i;
			}
		}
		
		// With three or more tracks loaded, the one at index is stopped and marked finished but
		// stays in the list, and the new track is still added; with none eligible, the load fails.
		// For example, with three tracks present, the third is stopped before a fourth is added.
		if (musicChannels.size() > 2) {
			if (index == -1) {
				return r;
			}
			
			SoundChannel sound = (SoundChannel)musicChannels.get(index);
			
			if (sound.player.isPlaying()) {
				sound.player.stop();
			}
			
	        sound.finished = true;
	        musicChannels.set(index, sound);
	    }
		
	    // .wav names go under sounds/, while .ogg names go under music/.
	    if (fileName.contains(".wav")) {
	      fileName = "sounds/"  + fileName;
	    }
	    if (fileName.contains(".mp3") || fileName.contains(".ogg")) {
	      if (fileName.contains(".mp3")) {
	        fileName = fileName.replace(".mp3", ".ogg");
	      }
	      fileName = "music/" + fileName;
	    }

	    System.out.println("filename: " + fileName);

	    SoundChannel sound = new SoundChannel();
	    AssetFileDescriptor afd = null;
	    sound.reset();
	    try {

	    	Log.d("ZipResourceFile", "zip count = "+Integer.toString(SnoopysStreetFairActivity.assetZips.size()));
	    	
	    	for (int i = 0; i < SnoopysStreetFairActivity.assetZips.size(); i++) {
	    		
	    		afd = SnoopysStreetFairActivity.assetZips.get(i).getAssetFileDescriptor(fileName);
	    		
	    		if (afd != null) {
	    			Log.d("ZipResourceFile", "fileFd get OK 2");
	    			break;
	    		} else {
	    			Log.d("ZipResourceFile", "fileFd get NG 2");
	    		}
	    		
	    	}
	    	
	    	// APK assets are tried only when the zip manager is disabled. If afd is still null,
	    	// the next line throws NullPointerException and the catch returns false.
	    	if (afd == null) {
	    		if (SnoopysStreetFairActivity.zipResourceManager.isDisabled()) {
	    			afd = activity.getAssets().openFd(fileName);
	    		}
	    	}
	    	
	      if((int) afd.getLength()==-1){
	    	  System.out.println("There's no file");
	      }
	      sound.soundId = soundId;
	      sound.channel = 255;
	      sound.player = new MediaPlayer();
		  sound.player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
	      sound.player.prepare();
	      // Tracks loop by default; fromNative_startMusic turns looping off when num1 is 0 or
	      // more.
	      sound.player.setLooping(true);
	      sound.player.setVolume(defaultVolume, defaultVolume);
	      musicChannels.add(sound);
	      afd.close();
	      return true;
	    } catch (Exception e) {
	    	Log.d("EXCEPTION", "fromNative_loadMusic 2");
	    	e.printStackTrace();
	    	if (sound.player != null) {
	    		stopSound(sound);
	    	}
	        Iterator<SoundChannel> soundChannelsIterator = musicChannels.iterator();
	        while(soundChannelsIterator.hasNext()) {
	        	SoundChannel soundTemp = soundChannelsIterator.next();
	        	if (soundTemp.soundId == sound.soundId) {
	        		soundChannelsIterator.remove();
	        	}
	        }
	      }
	    
	    
	    return r;
	}

	/**
	 * These two volume calls return true without touching any player. Only
	 * fromNative_setVolumeAllEffect and fromNative_setMusicVolume change volume.
	 */
	public static boolean fromNative_setEffectsVolume(float vol)
	{
			return true;
	}

	public static boolean fromNative_setEffectsVolumeWithID(int symbolID, float vol) {
		return true;
	}

	/**
	 * Always returns false; looping is set by fromNative_loadMusic and fromNative_startMusic.
	 */
	public static boolean fromNative_setMusicLoop(int soundId, boolean loop)
	{
			return false;
	}

	/**
	 * Changes only the first channel with the id and returns false when there is none.
	 */
	public static boolean fromNative_setMusicVolume(int soundId, float vol) {
		boolean r = false;

		Iterator iterator = musicChannels.iterator();
		
		while (iterator.hasNext()) {
			
			SoundChannel sound = (SoundChannel) iterator.next();
			
			if (sound.soundId == soundId) {
				sound.player.setVolume(vol, vol);
				return true;
			}
		}
			
		return r;
	}

	/**
	 * The effect volume is applied to existing players only while soundManager exists; new players
	 * made by fromNative_startEffect do not read effectVolume.
	 */
	public static void fromNative_setVolumeAllEffect(float paramFloat)
	{
			effectVolume = paramFloat;
			Log.e("setVolumeAllEffect", "mvol::::::::::" + paramFloat);
			if (SnoopysStreetFairActivity.soundManager != null) {
				int i = 0;
				while (i < effectChannels.size())
				{
					SoundChannel sc = (SoundChannel)effectChannels.get(i);
					if (sc.player != null)
					{
						sc.player.setVolume(paramFloat, paramFloat);
						Log.e("setVolumeAllEffect", "pos:::::" + i + "vol::::::::::" + paramFloat);
					}
					i += 1;
				}
			}
	}

	/**
	 * Title and message go under those keys with code 13002.
	 */
	public static void fromNative_showAlertDialog(String title, String message)
	{
		Bundle localBundle = new Bundle();
		localBundle.putString("title", title);
		localBundle.putString("message", message);
		SnoopysStreetFairActivity.runSystemThread(13002, localBundle);
	}

	/**
	 * Starts an effect on a new player that is prepared asynchronously. Returns true once
	 * prepareAsync is issued; returns false when no file is found, the channel limit is reached or
	 * setup fails.
	 */
	public static boolean fromNative_startEffect(int soundID, int channel)
	{
		boolean r = false;
		
	    // Purges the channels that fromNative_stopEffect or fromNative_stopAllEffect marked
	    // finished, releasing their players.
	    Iterator<SoundChannel> soundChannelsIterator = effectChannels.iterator();
	    while (soundChannelsIterator.hasNext()) {
          SoundChannel soundTemp = soundChannelsIterator.next();
        	if (soundTemp.finished) { 
                  soundTemp.player.reset();
                  soundTemp.player.release();
                  soundTemp.player.setOnCompletionListener(null);
                  soundTemp.player.setOnPreparedListener(null);
                  soundTemp.player = null;
        		soundChannelsIterator.remove();
          }
	    }

		int index = -1;
	    // index ends at the last channel whose number is below the requested channel.
	    for (int i = 0; i < effectChannels.size(); i++) {
	    	if (channel > ((SoundChannel)effectChannels.get(i)).channel) {
	    		index = i;
	    	}
	    }
		// With more than three effects alive and none on a lower channel, the request is refused:
		// four effects on channel 2 and a request on channel 1 returns false. index is used only
		// here and in the log; no existing effect is stopped.
		if(effectChannels.size() > 3) {
			if(index == -1) {
				return r;
			}
		}
		
	    Log.d("SOUND:START", "CH:" + index + " FILENAME:" + CC_Android.effectNames[soundID]);
	    // An id never registered by fromNative_loadEffect leaves filename null, so the contains
	    // call below throws NullPointerException outside the try.
	    String filename = CC_Android.effectNames[soundID];
	    AssetFileDescriptor afd = null;
        if (filename.contains(".ogg")) {
            filename = "sounds/" + filename;
        }
	    try {
	    	if (filename.contains(".ogg") && filename.contains("sounds")) {
	    		Log.d("SOUND:ZipResourceFile", "zip count = "+Integer.toString(SnoopysStreetFairActivity.assetZips.size()));
	    	
	    		for (int i = 0; i < SnoopysStreetFairActivity.assetZips.size(); i++) {
	    		
	    			afd = SnoopysStreetFairActivity.assetZips.get(i).getAssetFileDescriptor(filename);
	    		
	    			if (afd != null) {
	    				Log.d("SOUND:ZipResourceFile", "fileFd get OK 2");
	    				break;
	    			} else {
	    				Log.d("SOUND:ZipResourceFile", "fileFd get NG 2");
	    			}
	    		
	    		}
	    	}
	    	
	    	// A null zipResourceManager throws here, and the outer catch returns false.
	    	if (afd == null) {
	    		if (SnoopysStreetFairActivity.zipResourceManager.isDisabled()) {
	    			afd = activity.getAssets().openFd(filename);
	    		}
	    	}
	    	
	    	if (afd != null) {
	    		SoundChannel sound = new SoundChannel();
	    		try
	    		{
	    			sound.reset();
	    			sound.soundId = soundID;
	    			sound.channel = channel;
	    			sound.player = new MediaPlayer();
	    			sound.player.setDataSource(afd.getFileDescriptor(), 
	    					afd.getStartOffset(), afd.getLength());
	    			sound.player.setOnPreparedListener(new EffectPreparedListener());
	    			sound.player.setOnCompletionListener(new SoundCompletionListener());
	    			sound.player.setOnSeekCompleteListener(new SeekCompleteListener());
	    			// Nothing calls start here: the player is only queued for preparation, after
	    			// its listeners are attached.
	    			sound.player.prepareAsync();
	    			
		    		effectChannels.add(sound);
		    		Log.d("SOUND:STARTADD", "FILENAME:" + CC_Android.effectNames[soundID]);
		    		afd.close();
		    		return true;
	    		}
	    		catch (Exception e1)
	    		{
					    afd.close();
					    if (sound.player != null)
					    {
					    	sound.player.release();
					      sound.player.reset();
					      sound.player.release();
					      sound.player.setOnCompletionListener(null);
					      sound.player.setOnPreparedListener(null);
					      sound.player = null;
					    }
					    Log.d("SOUND:EXCEPTION", "fromNative_startEffect 0");
					    e1.printStackTrace();
		    		}
	    	}
		} catch (Exception e) {
			Log.d("SOUND:EXCEPTION", "fromNative_startEffect 1");
			e.printStackTrace();
		}
		
	    return r;
	}

	/**
	 * Pauses every other playing track, then starts the first channel with the requested id.
	 * Returns true only if that channel's player started.
	 */
	public static boolean fromNative_startMusic(int soundID, int num1, boolean restart) {
		boolean r = false;
		
		Log.d("SOUND:MUSIC", "size:"+musicChannels.size()+" fromNative_startMusic id:"+soundID);
		
		for (int i = 0; i < musicChannels.size(); i++) {
			SoundChannel sound = (SoundChannel)musicChannels.get(i);
			
			if (sound.soundId != soundID && sound.player != null && sound.player.isPlaying()) {
				sound.player.pause();
			}
		}
		
		// only the first channel with the requested id is handled
		for (int i = 0; i < musicChannels.size(); i++) {
			SoundChannel sound = (SoundChannel)musicChannels.get(i);
			try {
				if (sound.soundId != soundID) {
					continue;
				}
				if (sound.player != null) {	
	    			if (num1 >= 0) {
	    				sound.player.setLooping(false);
	    			}
	    			// With restart false, a track left partway through is rewound to 0; with
	    			// restart true, it resumes from where it was paused.
	    			if (restart == false && sound.player.getCurrentPosition() != 0) {
	    				sound.player.seekTo(0);
	    			}
					sound.player.start();
	    			// The completion listener is attached again on every start, and the volume is
	    			// reset to musicVolume.
	    			sound.player.setOnCompletionListener(new MusicCompletionListener());
	    			sound.player.setVolume(musicVolume, musicVolume);
	    			musicChannels.set(i, sound);
	    			r = true;
	    		}
			} catch (Exception e1) {
				Log.d("EXCEPTION", "fromNative_startMusic 0");
				e1.printStackTrace();
			}
			break;
		}
		
	    return r;
	}
	
	/**
	 * Stops the players but does not release them; fromNative_startEffect releases them in its
	 * next purge.
	 */
	public static void fromNative_stopAllEffect()
	{
		if (SnoopysStreetFairActivity.soundManager != null) {
			for (int i = 0; i < effectChannels.size(); i++)
			{
				SoundChannel sc = (SoundChannel)effectChannels.get(i);
				if (sc.player != null) {
					if (sc.player.isPlaying()) {
						sc.player.stop();
					}
			    }
				sc.finished = true;
				effectChannels.set(i, sc);
			}
		}
	}
	
	/**
	 * eID -1 marks every effect. The return value is false in every case, because r is never set.
	 */
	public static boolean fromNative_stopEffect(int eID)
	{
		boolean r = false;
			
		for (int i = 0; i < effectChannels.size(); i++) {
			SoundChannel sch = (SoundChannel)effectChannels.get(i);
			if ((sch.soundId == eID) || (eID==-1)) {
				// MediaPlayer 使用停止していない場合
			    if (sch.player != null) {
					if (sch.player.isPlaying()) {
						sch.player.stop();
					}
				}
				sch.finished = true;
				effectChannels.set(i, sch);
			}
		}

	    return r;
	}
	
	/**
	 * -1 pauses every track and returns true. Otherwise it pauses the first matching track and
	 * returns false when there is no match or its player is null. A paused track keeps its
	 * position for fromNative_startMusic with restart true.
	 */
	public static boolean fromNative_stopMusic(int soundId)
	{
		if (soundId == -1) {
			Iterator localIterator2 = musicChannels.iterator();
		    while (localIterator2.hasNext()) {
		          SoundChannel soundChannel2 = (SoundChannel)localIterator2.next();
		          if ((soundChannel2.player != null) && (soundChannel2.player.isPlaying()))
		          {
		            soundChannel2.player.pause();
		          }
		    }
		    return true;
		}

	    Iterator soundChannel = musicChannels.iterator();
	    while (soundChannel.hasNext()) {
	          SoundChannel soundChannel2 = (SoundChannel)soundChannel.next();
	          if (soundChannel2.soundId == soundId) {
	        	  if (soundChannel2.player == null) {
	        		  return false;
	        	  } else if(soundChannel2.player.isPlaying()){
	        		  soundChannel2.player.pause();
	        		  Log.d("SOUND", "pause");
	        	  }
	        	  return true;
	          }
	      }
	      return false;
	}
	
	public static boolean fromNative_syncSavedataFlag(boolean param1) {
		// True while pendingSaveLength is positive. fileWriteDelay sets it to the byte length of
		// the pending save.
		return (activity.pendingSaveLength == 0 || activity.pendingSaveLength <=0) ? false : true; 
	}
	
	/**
	 * month is 1-based, so month 1 becomes Calendar month 0. The milliseconds left over from the
	 * current time are dropped by the division.
	 */
	public static long fromNative_to1970Offset(short year, short month, short day, short hour, short minute,  short second)
	{
		Calendar localCalendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Tokyo"));
		localCalendar.set(year, month-1, day, hour, minute, second);
		return localCalendar.getTimeInMillis()/1000;
	}
	

	
	/**
	 * Returns true without changing anything; an effect's only per-id state is its name in
	 * effectNames.
	 */
	public static boolean fromNative_unloadEffect(int paramInt)
	{
		return true;
	}
	
	/**
	 * Stops, releases and removes every channel with the id, and returns true even when none
	 * matched.
	 */
	public static boolean fromNative_unloadMusic(int paramInt)
	{
		Iterator localIterator = musicChannels.iterator();
		while (localIterator.hasNext())
		{
			SoundChannel localSoundChannel = (SoundChannel)localIterator.next();
			if (localSoundChannel.soundId == paramInt)
			{
				stopSound(localSoundChannel);
				localIterator.remove();
			}
		}

		return true;
	}
	
	/**
	 * The player must be non-null. It is stopped if playing, reset, released, stripped of its
	 * listeners and set to null, so the channel cannot be played again.
	 */
	private static void stopSound(SoundChannel soundChannel)
	{
		if (soundChannel.player.isPlaying()) {
			soundChannel.player.stop();
		}
		soundChannel.player.reset();
		soundChannel.player.release();
	    soundChannel.player.setOnCompletionListener(null);
	    soundChannel.player.setOnPreparedListener(null);
	    soundChannel.player = null;
	}
}
