/*
 * Handles the accept button of the widget configuration screen. It broadcasts a reload for the
 * configured widget, returns RESULT_OK with that widget id, and then closes the activity.
 */
package com.melvinor.appwidget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;

class AcceptClickListener implements View.OnClickListener {
  final AppWidgetConfigure configure;
  
  AcceptClickListener(AppWidgetConfigure configure) {
    this.configure = configure;
  } 

  @Override
  public void onClick(View v) {
    // Push widget update
    AppWidgetHelper.broadcastUpdate(configure, new int[] {configure.getWidgetId()});
    
    // Make sure we pass back the original appWidgetId
    Intent resultValue = new Intent();
    resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, configure.getWidgetId());
    // Replaces the RESULT_CANCELED that onCreate set; setResult has to come before finish for the
    // caller to receive it.
    configure.setResult(Activity.RESULT_OK, resultValue);
    configure.finish();
  }
}
