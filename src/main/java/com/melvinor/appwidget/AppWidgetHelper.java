package com.melvinor.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * {@link AppWidgetHelper } is a helper for more comfortable
 * usage of Android OS widgets.
 */
public class AppWidgetHelper {

  /**
   * Provider class that receives the reload broadcast
   */
  private static final Class WIDGET_PROVIDER = SnoopysStreetFairAppWidgetProvider.class;

  /**
   * Only static helpers; protected so that it can be subclassed.
   */
  protected AppWidgetHelper() { 
  }

  /**
   * Computes a hash of the device id.
   * 
   * @return hashcode of the device
   */
  public static int getDeviceHash(Context ctx) {
    // Returns 0 when the id is null or cannot be read. The hash may be negative.
    int ret=0;
    try {
      TelephonyManager tm=(TelephonyManager)ctx.getSystemService( Context.TELEPHONY_SERVICE );
      String deviceId = tm.getDeviceId();
      ret=(null!=deviceId)?deviceId.hashCode():0;
    }
    catch (Exception ex) {
    }
    return ret;
  }

  /**
   * Collects the preference keys accepted by the filter.
   * 
   * @param prefs 
   * @param keys 
   * @param filter 
   * @return Number of keys collected
   */
  public static int collectKeys(SharedPreferences prefs, List keys, PreferenceFilter filter) {
    // Adds matching keys to the end of keys and returns how many were added. The order follows
    // getAll.
    int ret = 0;
    Map<String,?> all = prefs.getAll();
    assert filter != null;
    Iterator<? extends Map.Entry<String,?>> it = all.entrySet().iterator();
    while ( it.hasNext() ) {
      Map.Entry<String,?> entry = it.next();
      if ( filter.accept(entry.getKey(), entry.getValue()) ) {
        keys.add(entry.getKey());
        ++ ret;
      }
    }
    return ret;
  }

  /**
   * Computes the difference in days.
   * 
   * @param from Start value
   * @param to End value
   * @return day difference between two timestamps given in milliseconds
   */
  public static long daysBetween(long from, long to){
    // Truncates whole days since the epoch, counted in UTC. For example, 23:00 and 01:00 the next
    // UTC day are 1 day apart.
    long daysFrom = (long)millisToDays(from);
    long daysTo = (long)millisToDays(to);
    return daysTo - daysFrom;
  }

  /**
   * Broadcasts a reload message to the widget provider.
   * 
   * @param context Context used to send the broadcast
   * @param appWidgetIds An array with widget identifiers
   */
  public static void broadcastUpdate(Context context, int[] appWidgetIds) {
    logDebug("broadcastUpdateAppWidget :: ids:"+Arrays.toString(appWidgetIds)+"  class:["+WIDGET_PROVIDER.getName()+"]");
    try {
      Intent update = new Intent(context, WIDGET_PROVIDER);
      // A custom action that the provider must handle itself; it is not the standard update
      // action.
      update.setAction("com.melvinor.appwidget.action.APPWIDGET_RELOAD");
      update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
      context.sendBroadcast(update);
    }
    catch (Throwable ex) {
      logVerbose("Error: broadcastUpdateAppWidget :: "+ex.getMessage());
    }
  }

  /**
   * Converts milliseconds to minutes.
   * 
   * @param ms Time in milliseconds
   * @return Time in minutes 
   */
  public static final double millisToMinutes(long ms) {
    // Fractional result. For example, 90000 ms is 1.5 minutes.
    return ms / (1000.0 * 60);
  }


  /**
   * Converts milliseconds to days.
   * 
   * @param ms Time in milliseconds
   * @return Time in days 
   */
  public static final double millisToDays(long ms) {
    return ms / (1000.0 * 60 * 60 * 24);
  }


  /**
   * Converts milliseconds to hours.
   * 
   * @param ms Time in milliseconds
   * @return Time in hours 
   */
  public static final double millisToHours(long ms) {
    return ms / (1000.0 * 60 * 60);
  }

  private static final String TAG = "AppWidgetHelper";

  private static void logDebug(String msg) {
    try {
      Log.v(TAG, msg);
    }
    catch (Throwable thr) {
    }
  }
  
  private static void logVerbose(String msg) {
    try {
      Log.v(TAG, msg);
    }
    catch (Throwable thr) {
    }
  }

  /**
   * Computes the time of day in hours.
   * 
   * @param time The timestamp to resolve
   * @return double
   */
  public static double hoursOfDay(long time) {
    // computes time in hours of day: 0 - 23
    return millisToHours( msSinceMidnight( time ) );
  }

  /**
   * Computes the milliseconds since midnight.
   * 
   * @param time Zeit, für die der Timestamp seit 00:00 ermittelt werden soll
   * @return Anzahl der vergangenen Millisekunden seit Mitternacht.
   */
  private static long msSinceMidnight(long time) {
    // Builds the local midnight of the same date and returns the difference.
    Calendar cal = Calendar.getInstance();
    Calendar dayStart = Calendar.getInstance();
    cal.setTimeInMillis( time );
    dayStart.clear();
    dayStart.set(cal.get(Calendar.YEAR), cal. get(Calendar.MONTH), cal. get(Calendar.DAY_OF_MONTH) );
    return cal.getTimeInMillis() - dayStart.getTimeInMillis();
  }

}
