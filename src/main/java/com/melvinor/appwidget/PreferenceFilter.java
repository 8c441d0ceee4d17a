/*
 * Predicate on a preference key and value that collectKeys uses to select keys.
 */
package com.melvinor.appwidget;

public interface PreferenceFilter {
  boolean accept(String key, Object value);
}
