/*
 * Singleton that downloads the widget's JSON content on a background thread and sends behaviour
 * reports as fire-and-forget GET requests. startLoading replaces any running loader with a thread
 * executing run, which fetches the content URL, stores the parsed JSON under lock and notifies the
 * registered ReloadListeners unless a newer loader has taken over. fillData and getContentCount
 * read that JSON under the same lock, and fillData walks the "content" array round-robin by
 * returning the next index. checkReloadTime decides from the clock, a device hash and a stored
 * "TryReload" timestamp whether a reload is due. sendWbBehaviour and sendWuBehaviour pass URLs to
 * enqueueRequest, which caps the number of live request threads.
 */
package com.melvinor.appwidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.melvinor.snoopyJP.SnoopysStreetFairActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * {@link AppWidgetClient} loads the widget content from the server
 * and reports widget behaviour.
 */
public class AppWidgetClient implements Runnable {
  /**
   * Current loader thread. It is volatile because isReplaced reads it in the loader thread, while
   * startLoading and stopLoading write it from the caller's thread.
   */
  private volatile Thread loadThread = null;
  /**
   * Set true at the start of run. It is cleared by stopLoading or by a loader that finishes
   * without being replaced, and startLoading polls it.
   */
  private volatile boolean loading = false;
  
  /**
   * Threads started by enqueueRequest, guarded by the list's own monitor; enqueueRequest prunes
   * the dead ones before adding.
   */
  final List pendingRequests = new LinkedList();
  
  private final Context context;
  private final String appVersion;
  private final String versionCode;
  
  /**
   * ReloadListeners keyed by Integer and guarded by the map's monitor. Being a TreeMap,
   * notification runs in ascending key order, and a second add with the same key replaces the
   * first.
   */
  private final Map listeners = new TreeMap();
  private final Object lock = new Object();
  /**
   * Parsed response of the last completed load, or null when there is none or it failed; it is
   * read and written only under lock.
   */
  private JSONObject content = null;

  private static AppWidgetClient instance = null;

  /**
   * The widget content server and the behaviour report server; a test or launcher may point them
   * at its own server.
   */
  public static String contentServer = "https://widget-content.example";
  public static String behaviourServer = "https://behaviour.example";

  /**
   * Creates the client lazily, and the class-level lock makes concurrent first calls build only
   * one. Later calls ignore ctx and keep the first context.
   */
  public static synchronized AppWidgetClient getInstance(Context ctx) {
    if ( instance == null) {
      instance = new AppWidgetClient(ctx);
    }
    return instance;
  }
  
  /**
   * Turns null into an empty string, so buildUrl sends a null key or value as an empty one.
   */
  private static String stringOf(Object obj) {
    return (obj == null) ? "" : "" + obj;
  }
  
  /**
   * Copies the listeners under the monitor and calls them outside it, so a listener may call
   * addListener without deadlock. An exception thrown by one listener is swallowed, and the
   * remaining listeners still run.
   */
  private void notifyListeners(Context ctx, boolean hasContent) {
    ReloadListener[] listenersSnapshot;
    synchronized (listeners) {
      listenersSnapshot = (ReloadListener[])listeners.values().toArray(new ReloadListener[listeners.size()]);
    }
    for (int i = 0; i < listenersSnapshot.length; ++i) {
      try { listenersSnapshot[i].onContentChanged(ctx, hasContent); } catch (Exception e) { }
    }
  }
  
  /**
   * Adds device identifiers, the app name and the version code to params; a null map is left
   * alone.
   */
  private void addCommonParams(Map params) {
    if (params != null) {
      Context ctx = getContext();
      TelephonyManager tm = (TelephonyManager)ctx.getSystemService(Context.TELEPHONY_SERVICE);
      params.put("udid", SnoopysStreetFairActivity.udid);
      params.put("deviceid", tm.getDeviceId());
      params.put("im", SnoopysStreetFairActivity.imei);
      params.put("aid", SnoopysStreetFairActivity.androidId);
      params.put("serial", tm.getSimSerialNumber());
      params.put("appname", "assjp");
      params.put("appver", getVersionCode());
    }
  }

  static final String TAG = "AppWidgetClient";
  
  /**
   * Swallows any Throwable from Log so that logging never breaks the caller.
   */
  static void logInfo(String msg) {
    try {
      Log.i(TAG, msg);
    }
    catch (Throwable thr) {
    }
  }
  
  /**
   * Appends URL-encoded key=value pairs in the map's iteration order; params must not be null. An
   * entry whose encoding fails is dropped, and if no pairs remain the request is returned
   * unchanged. Example: request "a" with {x=1, y=null} gives "a?x=1&y=".
   */
  static String buildUrl(String request, Map params) {
    StringBuilder builder = new StringBuilder();
    builder.append(request);
    if (params.size() > 0) {
      List paramArray = new ArrayList( params.size() );
      Set entrySet = params.entrySet();
      Iterator it = entrySet.iterator();
      while (it.hasNext()) {
        try {
          Map.Entry entry = (Map.Entry) it.next();
          if (entry != null) {
            String key = java.net.URLEncoder.encode(stringOf(entry.getKey()), "UTF-8");
            String val = java.net.URLEncoder.encode(stringOf(entry.getValue()), "UTF-8");
            paramArray.add(key + "=" + val);
          }
        } 
        catch (Exception ex) { 
        }
      }
      if (!paramArray.isEmpty()) {
        builder.append("?").append(TextUtils.join("&", paramArray));
      }
    }
    return builder.toString();
  }
  
  /**
   * Drops its argument; callers still pay for building the string.
   */
  private static final void logNoop(String msg) {
    // debug output is disabled
  }
  
  /**
   * Fills params with the common device parameters as a side effect and returns the script URL
   * without a query, which RequestTask adds later. Example: "WU" gives behaviourServer +
   * "/assjp/assjp_WU.php".
   */
  private String buildScriptUrl(String request, Map params) {
    addCommonParams(params); 
    return behaviourServer+"/assjp/assjp_"+request+".php";
  }
  
  /**
   * Empty, null or unparsable text clears content to null. A loader that a newer one replaced
   * leaves content alone.
   */
  private void parseContent(String text) {
    if (isReplaced()) {
      return;
    }
    
    synchronized (lock) {
      JSONObject json = null;
      if (text != null && !"".equals(text)) {
        try {
          json = new JSONObject(text);
          logInfo("JSON  : "+json.toString(2));
        }
        catch (Exception ex) {
          Log.w(TAG, "JSON parse failed: "+text);
        }
      }
      content = json;
    }
    
  }

  /**
   * Keys that fillData copies from each item. Missing values and JSON nulls become empty strings.
   */
  private static final String[] contentKeys = new String[] { "html", "text", "text_color", "url", "duration" };
  
  private Context getContext() {
    return context;
  }
  
  private String getAppVersion() {
    return appVersion;
  }
  
  private String getVersionCode() {
    return versionCode;
  }
  
  /**
   * Copies the fields of one item of the "content" array into data and returns the next index,
   * wrapping to 0 after the last item. Example: with 3 items, index 4 fills item 1 and returns 2.
   * The method returns -1 and leaves data untouched when there is no content.
   */
  public int fillData(int index, Map data) {
    
    int nextIndex = -1;
    try {
      synchronized (lock) {
        if (content != null) {
          JSONArray array = content.getJSONArray("content");
          if (array != null) {
            // An empty array throws ArithmeticException here. A negative index leaves a negative
            // remainder that getJSONObject rejects. Both cases end in the catch and return -1.
            index %= array.length();
            JSONObject item = array.getJSONObject(index);
            logNoop("getData :: "+index+" = "+(item == null ? "none" : item.toString(2)));
            for (int i = 0; i < contentKeys.length; ++i) {
              String key = contentKeys[i];
              if (item.has(key)) {
                Object obj = item.get(key);
                // JSONObject.NULL is mapped to "" instead of the text "null" that its toString
                // would give.
                data.put(key, JSONObject.NULL.equals(obj) ? "" : obj.toString());
              }
              else {
                data.put(key, "");
              }
            }
            nextIndex = (index + 1) % array.length();
          }
        }
      }
    }
    catch (Exception e) { 
      nextIndex = -1;
    }
    
    return nextIndex;
  }

  public void addListener(Integer key, ReloadListener listener) {
    synchronized (listeners) {
      listeners.put(key, listener);
    }
  }

  
  /**
   * Stores "v" + versionName for the content URL path and versionCode for the appver parameter. A
   * failed lookup becomes a RuntimeException, so getInstance throws and instance stays null.
   */
  protected AppWidgetClient(Context ctx) {
    try {
      this.context = ctx;
      PackageManager pm = context.getPackageManager();
      PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
      this.appVersion = "v" + pi.versionName;
      this.versionCode = ""+pi.versionCode;
    }
    catch (Exception e) {
      throw new RuntimeException("Couldn't initialize the AppWidgetClient!", e);
    }
  }
  
  /**
   * Interrupts any running loader, starts a new one, and waits up to three 10 ms joins for it to
   * set loading. A false result may mean the thread has not started yet or has already finished,
   * so the listeners report the actual outcome.
   */
  public boolean startLoading() {
    
    stopLoading();
    
    loadThread = new Thread(this);
    loadThread.start();
    
    int i = 0;
    try {
      while (!loading && i < 3) {
        loadThread.join(10);
        ++i;
      }
    }
    catch (InterruptedException e) {
    }
    return isLoading();
  }
  
  /**
   * Returns true only on a later UTC day than lastUpdateTime and outside the blocked hours. Within
   * the device's own hour, the last allowed reload must be over a minute old. At other hours the
   * screen must be on and that reload over 4 hours old. Example: last update yesterday, 10:30 now,
   * last reload 5 h ago, screen on gives true.
   */
  public boolean checkReloadTime(long lastUpdateTime) {
    
    long now = System.currentTimeMillis();
    boolean reloadRequired = false;

    logNoop("CHECKTIME START : now:["+now+"]  last:["+lastUpdateTime+"]");
    
    // hours of day in which no reload happens
    final double[][] timeRangesBlack = new double[][] {
      { 8.00,  9.00 },
      {12.00, 13.00 },
      {14.00, 16.00 },{18.00, 20.00 },
      {22.00, 23.00 },
    }; 

    // hours of day in which each device reloads at its own hash-based hour
    final double[][] timeRangesWhite = new double[][] {
      {1, 6 },
    }; 

    try {
      
      // Difference of truncated epoch-day counts, so it counts UTC midnights crossed: 23:00 and
      // 01:00 UTC the next day differ by 1.
      long days = AppWidgetHelper.daysBetween(lastUpdateTime, now);
      
      logNoop(String.format("CHECKTIME (DAY ):  %-10.2f   delta(%d d.)", 
          AppWidgetHelper.millisToDays(now), 
          days
      ));
      
      // A lastUpdateTime on the same UTC day, or in the future, never reloads.
      if (days <= 0) {
        return reloadRequired = false;
      }
      
      // Local time of day as a fraction, e.g. 14:30 gives 14.5.
      double hour = AppWidgetHelper.hoursOfDay(now);
      
      logNoop(String.format("CHECKTIME (HOUR):  %-10.2f", 
          hour
      ));
      
      for (int i = 0; i < timeRangesBlack.length; ++i) {
        double tFrom = timeRangesBlack[i][0];
        double tTo = timeRangesBlack[i][1];
        // Ranges are half-open, so at exactly 9.00 the first range no longer blocks.
        if (hour >= tFrom && hour < tTo) {
          logInfo(String.format("CHECKTIME (BLACK ):  %10.2f <= %10.2f < %10.2f", 
              tFrom, hour, tTo
            )
          );
          return reloadRequired = false;
        }
      }

      // The hash is 0 when the device id is unavailable, which places such devices at hour 1 of
      // the white range.
      int hash = AppWidgetHelper.getDeviceHash( getContext() );
      logNoop(String.format("CHECKTIME (HASH):  %d", 
        hash
      ));

      boolean inDeviceHour = false;
      

      for (int i = 0; i < timeRangesWhite.length; ++i) {
        double tFrom = timeRangesWhite[i][0];
        double tTo = timeRangesWhite[i][1];
        if (hour >= tFrom && hour < tTo) {
          logInfo(String.format("CHECKTIME (WHITE ):  %10.2f <= %10.2f < %10.2f", 
              tFrom, hour, tTo
            )
          );
          // Spreads devices over the whole hours of the range. With the range 1 to 6 and hash 12,
          // 12 % 5 = 2, so deviceHour is 3, and only the hour from 3 to 4 passes. A negative hash
          // gives a value below tFrom, which the following check rejects.
          double deviceHour = (hash % (long)(tTo - tFrom)) + tFrom;
          if (hour >= deviceHour && hour < deviceHour + 1) {
            logInfo(String.format("CHECKTIME (DEVICE):  %10.2f <= %10.2f < %10.2f  [hash:%d]", 
                deviceHour, hour, deviceHour + 1,  
                hash
              )
            );
            inDeviceHour = true;
            break;
          }
        }
      }

      SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences( getContext() );
      final String reloadKey = "TryReload";
      // A value of 0 when nothing has been stored makes the elapsed time huge, so either time
      // check passes.
      long lastReload = prefs.getLong( reloadKey, 0 );
      
      if (!inDeviceHour) { 
        // From here on, lastReload holds the elapsed milliseconds, not a timestamp.
        lastReload = now - lastReload;
        
        // A gap of 5 h passes and 3 h does not, and only while the screen is on.
        reloadRequired = ((PowerManager)getContext().getSystemService(Context.POWER_SERVICE)).isScreenOn() && 
          (AppWidgetHelper.millisToHours(lastReload) > 4);
        logInfo(String.format("CHECKTIME (CHECK1):  delta[%10d(%10.2f h.)]=%s", 
            lastReload,
            AppWidgetHelper.millisToHours(lastReload),
            reloadRequired
          )
        );
      }
      else { 
        lastReload = now - lastReload;
        // Inside the device's hour the screen state is ignored and a gap over one minute is
        // enough.
        reloadRequired = (AppWidgetHelper.millisToMinutes(lastReload) > 1);
        logInfo(String.format("CHECKTIME (CHECK0):  delta[%10d(%10.2f min.)]=%s", 
            lastReload,
            AppWidgetHelper.millisToMinutes(lastReload),
            reloadRequired
          )
        );
      }
      
      // Now is stored only when a reload is allowed, so the gap is measured from the last allowed
      // reload, not from the last check.
      if (reloadRequired) {
        SharedPreferences.Editor e=prefs.edit();
        e.putLong(reloadKey, now);
        e.commit();
      }
    }
    catch (Exception ex) {
      // Any failure, such as a missing system service, counts as no reload.
      Log.w(TAG, "CHECK RELOAD FAILED.", ex);
      reloadRequired = false;
    }
    finally {
      logNoop("CHECKTIME E N D : "+reloadRequired);
    }
    
    return reloadRequired;
  }
  
  /**
   * Sends the enum ordinal, so reordering WbBehaviour changes the numbers the server receives.
   * Returns false when the cap is reached and the report is dropped.
   */
  public boolean sendWbBehaviour(WbBehaviour behavData, String url) {
    Map params = new LinkedHashMap();
    // The common params are put first, so in the LinkedHashMap they precede behaviour and url in
    // the query.
    String req = buildScriptUrl("WB", params);
    params.put("behaviour", behavData.ordinal());
    params.put("url", url);
    return enqueueRequest(req, params);
  }
  
  public boolean sendWuBehaviour(WuBehaviour behavData) {
    Map params = new LinkedHashMap();
    String req = buildScriptUrl("WU", params);
    params.put("behaviour", behavData.ordinal());
    return enqueueRequest(req, params);
  }
  
  /**
   * Prunes dead threads, then starts a RequestTask thread only while at most two remain, so at
   * most three are alive at once. Otherwise the request is dropped and false is returned. Holding
   * the monitor across pruning and adding keeps concurrent callers within the cap.
   */
  public boolean enqueueRequest(String request, Map params) {
    synchronized (pendingRequests) {
      // clean up dead threads
      List deadThreads = new ArrayList(pendingRequests.size());
      for (int i = 0; i < pendingRequests.size(); ++i) {
        Thread th = (Thread)pendingRequests.get(i);
        if (!th.isAlive()) {
          deadThreads.add(th);
        }
      }
      // Removal runs in a second pass so that the index loop above skips no entries.
      while (!deadThreads.isEmpty()) {
        Object item = deadThreads.remove(0);
        pendingRequests.remove(item);
      }
      // run new
      if (pendingRequests.size() <= 2) {
        Thread th = new Thread(new RequestTask(this, request, params));
        pendingRequests.add(th);
        th.start();
        return true;
      }
      else {
        return false;
      }
    }
  }

  /**
   * Interrupts and forgets the loader and clears loading immediately. With loadThread null,
   * isReplaced is false in the old thread, so it still stores content and notifies the listeners
   * when its request ends. Only a following startLoading makes it step aside.
   */
  public void stopLoading() {
    if (loadThread != null) {
      if (loadThread.isAlive()) {
        try {
          loadThread.interrupt();
        }
        catch (Exception e) {
        }
      }
    }
    loadThread = null;
    loading = false;
  }
  
  public boolean isLoading() {
    return loading;
  }

  /**
   * True in a loader thread that startLoading has since replaced with a newer one.
   */
  private boolean isReplaced() {
    // Read once into a local so that the null check and the comparison see the same thread.
    Thread current = loadThread;
    return current != null && current != Thread.currentThread();
  }

  public boolean hasContent() {
    return getContentCount() > 0;
  }
  
  /**
   * Returns 0 when content is null or lacks a "content" array, since getJSONArray then throws.
   */
  public int getContentCount() {
    int ret = 0;
    try {
      synchronized (lock) {
        if (content != null) {
          JSONArray array = content.getJSONArray("content");
          if (array != null) {
            ret = array.length();
          }
        }
      }
    }
    catch (Exception e) { 
      ret = 0;
    }
    return ret;
  }
  
  /**
   * Issues one GET with the common params. On HTTP 200 it parses the body; any other status or a
   * read failure clears content. If execute itself throws, content is kept as it was, but finally
   * still clears loading and notifies with false.
   */
  @Override
  public void run() {
    // Set first so that startLoading's polling sees the thread running.
    loading = true;    // set busy
    boolean loaded = false;
    try {
      logNoop("################################################## START  MAIN THREAD");

      HttpClient httpclient;
      
      httpclient = new DefaultHttpClient();
      Map params = new HashMap();
      addCommonParams(params);
      
      String request = String.format(contentServer+"/SnoopysStreetFair/%s/widget/widget.php", getAppVersion());
      String url = buildUrl(request, params);
      
      logInfo("Request: "+url);
      
      HttpGet httpget = new HttpGet(url);
      
      HttpResponse response;
      
      try {
        response = httpclient.execute(httpget);
      } 
      catch (Exception ex) {
        logInfo("MAIN Error Execute: "+ex.getMessage());
        return;
      }
      
      int sc = response.getStatusLine().getStatusCode();
      if (HttpStatus.SC_OK == sc) {
        try {
          ByteArrayOutputStream out = new ByteArrayOutputStream();
          // Reads the whole body into memory. ByteArrayOutputStream.toString decodes it with the
          // platform default charset.
          response.getEntity().writeTo(out);
          parseContent(out.toString());
        } 
        catch (Exception ex) {
          logInfo("MAIN Error: "+ex.getMessage());
          parseContent(null);
        }
      } 
      else {
        logInfo("MAIN Status"+sc);
        parseContent(null);
      }
      httpclient.getConnectionManager().shutdown();

      // Success means content now holds items, not merely that the server answered 200.
      loaded = hasContent();

    }
    catch (Exception ex) { 
      Log.w("MAIN THREAD EXCEPTION", ex);
    }
    finally {
      // Cleared, and listeners notified, whether the load succeeded or failed; a loader that a
      // newer one replaced leaves both to the newer one.
      if (!isReplaced()) {
        loading = false;   // stop loading
        logNoop("################################################## FINISH MAIN THREAD");
        notifyListeners(getContext(), loaded);
      }
    }
  }

}
