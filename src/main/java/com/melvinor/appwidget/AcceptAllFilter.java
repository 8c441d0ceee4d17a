/*
 * Preference filter that accepts every key and value, so collectKeys returns all stored keys.
 */
package com.melvinor.appwidget;

class AcceptAllFilter implements PreferenceFilter {
  final AppWidgetConfigure configure;

  AcceptAllFilter(AppWidgetConfigure configure) {
    this.configure = configure;
  }
  
  @Override
  public boolean accept(String key, Object value) {
    return true;
  }
};
