/*
 * Sends push broadcasts into the app the way the push service does, runs the GCMIntentService that
 * results, and checks the posted notification, the dialog activity and the stored registration id.
 * AsyncTask work runs inline, so a push's picture download finishes inside receive. Tests that
 * expect a dialog lock the screen first through the PowerManager shadow, while the picture test
 * leaves the screen unlocked and expects none.
 */
package com.melvinor.snoopyJP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.melvinor.gcm.AlertDialogActivity;
import com.melvinor.gcm.GCMIntentService;
import com.melvinor.gcm.GcmUtil;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Push messages: registration, notification and the lock-screen dialog. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	Application app;

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sends a push the way the push service does and runs the service the receiver starts. */
	void receive(String message, String title, String url) {
		// The broadcast carries the app's package as its category, along with the message, title
		// and url extras.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("message", message).putExtra("title", title).putExtra("url", url));
		idle();
		Intent service;
		// Started services are taken in order and skipped until the one for GCMIntentService.
		do {
			service = shadowOf(app).getNextStartedService();
		} while (!GCMIntentService.class.getName().equals(service.getComponent().getClassName()));
		// The service is built and its intent handled on this thread, so the notification or
		// dialog already exists when receive returns.
		Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
	}

	/** The AlertDialogActivity intent among the activities started so far, or null. */
	Intent startedDialog() {
		Intent found = null;
		// Each read removes an activity from the shadow's queue, so a call sees only activities
		// started since the previous one. When several match, the last one wins.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
			if (AlertDialogActivity.class.getName().equals(i.getComponent().getClassName())) {
				found = i;
			}
		}
		return found;
	}

	void lockScreen() {
		shadowOf(app.getSystemService(PowerManager.class)).setIsInteractive(false);
	}

	@Test
	public void startRegistersOnceAndKeepsTheId() {
		SnoopysStreetFairActivity first = Engine.start();
		idle();
		String id = first.gcmRegistrationId;
		assertFalse(id.isEmpty());
		// The first start stores the id where GcmUtil reads it back.
		assertEquals(id, GcmUtil.getRegistrationId(first));

		// A second start reuses the stored id and creates no gcm client, so registration happens
		// once.
		SnoopysStreetFairActivity second = Engine.start();
		assertEquals(id, second.gcmRegistrationId);
		assertNull(second.gcm);
	}

	@Test
	public void pushPostsANotificationWithItsPicture() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 400 by 300 PNG served locally becomes the notification's picture through the push's
		// url extra.
		ImageIO.write(new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB), "png", png);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/fair.png", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
		try {
			receive("The fair opens", "Fair", "http://127.0.0.1:" + server.getAddress().getPort() + "/fair.png");
		} finally {
			server.stop(0);
		}
		// The push is posted as notification 1, and tapping it opens SnoopysStreetFairActivity.
		Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
		assertEquals("Fair", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("The fair opens", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
		assertEquals(SnoopysStreetFairActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// An unlocked screen gets the notification but no dialog.
		assertNull(startedDialog());
	}

	@Test
	public void lockedScreenShowsTheDialogUntilCancel() {
		lockScreen();
		receive("The fair opens", "", "");
		// The dialog activity is started from the intent the service sent, and the AlertDialog it
		// shows carries the push message.
		AlertDialogActivity activity = Robolectric.buildActivity(AlertDialogActivity.class, startedDialog()).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("The fair opens", shadowOf(dialog).getMessage().toString());
		// The negative button finishes the dialog activity.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void eachDialogShowsItsOwnPush() {
		lockScreen();
		receive("The fair opens", "Fair", "");
		// Drains the first dialog intent so the next call returns only the second push's.
		startedDialog();
		receive("The fair closes", "Night", "");
		Intent second = startedDialog();
		assertEquals("The fair closes", second.getStringExtra("message"));
		assertEquals("Night", second.getStringExtra("title"));
	}

	@Test
	public void remoteNotificationSwitchTurnsTheDialogOffAndOn() {
		Engine.start();
		lockScreen();
		// With remote notifications off, a push on a locked screen starts no dialog; switched back
		// on, a push starts one.
		CC_Android.fromNative_EnableRemoteNotification(false);
		receive("off", "", "");
		assertNull(startedDialog());
		CC_Android.fromNative_EnableRemoteNotification(true);
		receive("on", "", "");
		assertNotNull(startedDialog());
	}
}
