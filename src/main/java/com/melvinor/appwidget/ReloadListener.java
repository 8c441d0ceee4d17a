/*
 * Callback that AppWidgetClient invokes after a load, passing whether content arrived.
 */
package com.melvinor.appwidget;

import android.content.Context;

public interface ReloadListener {
  void onContentChanged(Context context, boolean success);
}
