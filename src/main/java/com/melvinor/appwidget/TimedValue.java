/*
 * Mutable holder that pairs a long time with an int value.
 */
package com.melvinor.appwidget;

class TimedValue {
	public long time;
	public int value;
}
