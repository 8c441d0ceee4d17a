/*
 * Robolectric tests of the widget settings activity. The first stores a theme, starts the activity
 * with widget id 7, checks the three preference summaries, unticks the 24-hour box and sees its
 * summary change, then presses OK and expects the reload broadcast, RESULT_OK with the same id,
 * and the activity finishing. The second starts it without an id and expects it to finish at once
 * with RESULT_CANCELED.
 */
package com.melvinor.appwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.melvinor.snoopyJP.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The widget's settings screen as the launcher starts it when a widget is placed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppWidgetConfigureTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private AppWidgetConfigure start(Intent intent) {
		// setup drives the activity through create, start and resume, so the preference screen is
		// built when this returns.
		return Robolectric.buildActivity(AppWidgetConfigure.class, intent).setup().get();
	}

	private String summary(AppWidgetConfigure configure, int key) {
		// findPreference takes the key string, so the resource id is turned into its string first.
		return configure.findPreference(app.getString(key)).getSummary().toString();
	}

	/**
	 * Depth-first search of the view tree for the first Button whose label equals text, or null;
	 * this lets the test press OK by its label, with no view id needed.
	 */
	private static Button button(View view, String text) {
		if (view instanceof Button && text.equals(((Button) view).getText().toString())) return (Button) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); ++i) {
			Button found = button(((ViewGroup) view).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	@Test
	public void showsTheSettingsAndOkReloadsTheWidget() {
		// Only the theme is stored, as "1", so its summary is the name at index 1, while the
		// 24-hour and tap settings, with nothing stored, show the "yes" summary and the name at
		// index 0.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(R.string.awc_key_theme), "1").commit();
		AppWidgetConfigure configure = start(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7));
		assertEquals(app.getString(R.string.awc_summary_24h_format_yes), summary(configure, R.string.awc_key_24h_format));
		assertEquals(app.getResources().getStringArray(R.array.awc_theme_names)[1], summary(configure, R.string.awc_key_theme));
		assertEquals(app.getResources().getStringArray(R.array.awc_tap_behaviour_names)[0], summary(configure, R.string.awc_key_tap_behaviour));
		((CheckBoxPreference) configure.findPreference(app.getString(R.string.awc_key_24h_format))).setChecked(false);
		assertEquals(app.getString(R.string.awc_summary_24h_format_no), summary(configure, R.string.awc_key_24h_format));

		// The OK button is found by its label in the window's decor view.
		button(configure.getWindow().getDecorView(), app.getString(R.string.appwidget_accept)).performClick();
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// The reload must be the last broadcast sent.
		assertEquals(SnoopysStreetFairAppWidgetProvider.ACTION_APPWIDGET_RELOAD, broadcasts.get(broadcasts.size() - 1).getAction());
		assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
		// The result must carry back the same widget id, 7, that the launcher passed in.
		assertEquals(7, shadowOf(configure).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
		assertTrue(configure.isFinishing());
	}

	@Test
	public void withoutAWidgetIdItFinishesAtOnce() {
		// No EXTRA_APPWIDGET_ID in the intent.
		AppWidgetConfigure configure = start(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE));
		assertTrue(configure.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(configure).getResultCode());
	}
}
