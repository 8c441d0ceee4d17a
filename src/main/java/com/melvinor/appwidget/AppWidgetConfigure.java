/*
 * Preference screen for configuring a newly placed widget. onCreate defaults the result to
 * RESULT_CANCELED, reads the widget id from the intent and closes at once if there is none.
 * Otherwise it loads the preference XML and wires an AcceptClickListener to a footer button on
 * Honeycomb and later, or to the layout's accept button on older versions. While resumed, it
 * listens for preference changes and refreshes the summaries of the 24-hour, theme and
 * tap-behaviour keys. onResume also refreshes every stored key once.
 */
package com.melvinor.appwidget;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Button;

import com.melvinor.snoopyJP.R;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

/**
 * The configuration screen for the {@link SnoopysStreetFairAppWidgetProvider AppWidgetProvider} widget.
 */
public class AppWidgetConfigure extends PreferenceActivity 
  implements OnSharedPreferenceChangeListener {

  /**
   * Other keys are ignored. The list preferences store an index as a string; e.g. theme "2" shows
   * the third entry of awc_theme_names. A non-numeric or out-of-range value, or a null key, lands
   * in the catch and leaves the summary unchanged.
   */
  private void updatePreferenceSummary(SharedPreferences prefs, String key) {
    
    try {
      
      if ( key.equals(getText(R.string.awc_key_24h_format)) ) {
        Preference pref = findPreference(key);
        if (pref != null) {
          // An unset value counts as 24-hour format.
          boolean is24 = prefs.getBoolean(key, true);
          if (is24) {
            pref.setSummary(R.string.awc_summary_24h_format_yes);
          }
          else {
            pref.setSummary(R.string.awc_summary_24h_format_no);
          }
        }
      }
      else if ( key.equals(getText(R.string.awc_key_theme)) ) {
        Preference pref = findPreference(key);
        if (pref != null) {
          String sv = prefs.getString(key, "0");
          int val = Integer.parseInt(sv);
          String[] summary = getResources().getStringArray(R.array.awc_theme_names);
          pref.setSummary(summary[val]);
        }
      }
      else if ( key.equals(getText(R.string.awc_key_tap_behaviour)) ) {
        Preference pref = findPreference(key);
        if (pref != null) {
          String sv = prefs.getString(key, "0");
          int val = Integer.parseInt(sv);
          String[] summary = getResources().getStringArray(R.array.awc_tap_behaviour_names);
          pref.setSummary(summary[val]);
        }
      }
      
    }
    catch (Exception ex) {
      Log.w(TAG, "updatePreference failed: "+key, ex);
    }
  }
  
  private static final String TAG = "AppWidgetConfigure";
  
  private static void logVerbose(String msg) {
    try {
      Log.v(TAG, msg);
    }
    catch (Throwable thr) { 
    }
  }
  
  private SharedPreferences getDefaultPreferences() {
    return PreferenceManager.getDefaultSharedPreferences(this);
  }
  
  private int widgetId = AppWidgetManager.INVALID_APPWIDGET_ID;
  
  /**
   * Holds INVALID_APPWIDGET_ID until onCreate reads the extra.
   */
  public int getWidgetId() {
    return widgetId;
  } 
  
  /**
   * Reads Activity's private mResultCode by reflection. Any failure, such as the field being
   * absent, yields false. Only onDestroy's log uses it.
   */
  public boolean isResultOk() {
    boolean ret = false;
    try {
      synchronized (this) {
        Field f = android.app.Activity.class.getDeclaredField("mResultCode");
        f.setAccessible(true);
        ret = (Integer)f.get(this) == RESULT_OK;
      }
    }
    catch (Exception e) { 
      ret = false;
    }
    return ret;
  }
    
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // From Honeycomb on, the default preference layout is kept and the accept button goes into the
    // list footer. Older versions use the custom layout, which must contain accept_button.
    final boolean USE_THEME_TITLE = (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB);
    
    if (!USE_THEME_TITLE) {
      setContentView(R.layout.appwidget_configure);
    }

    // Set the result to CANCELED in case the user backs out
    logVerbose("onCreate :: 1 ");
    setResult(RESULT_CANCELED);
    logVerbose("onCreate :: 2 ");

    // Find the widget id from the intent. 
    Intent intent = getIntent();
    Bundle extras = intent.getExtras();
    if (extras != null) {
      widgetId = extras.getInt(
          AppWidgetManager.EXTRA_APPWIDGET_ID, 
          AppWidgetManager.INVALID_APPWIDGET_ID
      );
    }

    // If they gave us an intent without the widget id, just bail.
    if (widgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
      // With no id there is nothing to configure, and the result stays RESULT_CANCELED.
      finish();
      return;
    }

    logVerbose("onCreate :: 3 :: id["+widgetId+"]");
    
    addPreferencesFromResource(R.xml.appwidget_configure);
    AcceptClickListener acceptListener = new AcceptClickListener(this);

    // Find the button. 
    // If the user clicks on this, tell Android that 
    // everything is OK, and update the app widget.
    if (USE_THEME_TITLE) {
      Button button = new Button(this);
      button.setText(R.string.appwidget_accept);
      button.setOnClickListener(acceptListener);
      setListFooter(button);
    }
    else {
      // Returns null if the layout lacks accept_button, and setText would then throw.
      Button buttonOK = (Button)this.findViewById(R.id.accept_button);
      buttonOK.setText(R.string.appwidget_accept);
      buttonOK.setOnClickListener(acceptListener);
    }
  }

  @Override
  protected void onDestroy() {
    logVerbose("onDestroy :: 1 :: id["+getWidgetId()+"]  modified["+isResultOk()+"]");
    super.onDestroy();
  }

  @Override
  protected void onPause() {
    logVerbose("onPause :: 1 :: id["+getWidgetId()+"]");
    super.onPause();
    // Paired with the registration in onResume, so summaries follow changes only while the screen
    // is in front.
    getDefaultPreferences().unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  protected void onResume() {
    logVerbose("onResume :: 1 :: id["+getWidgetId()+"]");
    super.onResume();
    getDefaultPreferences().registerOnSharedPreferenceChangeListener(this);
    
    SharedPreferences prefs = getDefaultPreferences();
    
    List<String> keys = new LinkedList<String>();
    // Every stored key is taken. Preferences never saved keep the summary from the XML.
    AppWidgetHelper.collectKeys(prefs, keys, new AcceptAllFilter(this));  
    
    for (int i = 0; i < keys.size(); ++i) {
      String key = keys.get(i);
      logVerbose("onResume: updatePreference : "+key);
      updatePreferenceSummary(prefs, key);
    }
    
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    logVerbose("onPreferenceChange :: "+key);
    updatePreferenceSummary(prefs, key);
  }

}
