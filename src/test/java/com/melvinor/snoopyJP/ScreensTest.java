/*
 * Drives the game's native-to-Java calls on CC_Android under Robolectric and checks the screen
 * each one brings up: alert dialogs, the busy dialog, the help and rank pages, the picture and
 * card galleries, mail intents, referral and nickname input, the migration password form and
 * outside links. Each test starts the game with Engine.start, makes a fromNative_ call, then idles
 * the main looper so that posted UI work has run before anything is asserted. A screen opened by
 * an intent is then built from the next started intent with open, so the order is call, idle,
 * open. The shadows on the class record sound switching in Engine.calls and make WebView.postUrl
 * send a real POST.
 */
package com.melvinor.snoopyJP;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Without ScreensEngine.Browser, postUrl would send nothing, and the rank test's server would
 * receive no body.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { Engine.GameActivity.class, ScreensEngine.Sound.class, ScreensEngine.Browser.class })
public class ScreensTest {

	// Runs every task queued on the paused main looper. The fromNative_ calls post their UI work
	// there, so an assertion made before idle still sees the old screen.
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// Takes, and so consumes, the intent that from started last, checks that it names screen, and
	// builds that activity from it through setup. It fails on the assertion if another screen was
	// started, and on a NullPointerException if none was.
	static <T extends Activity> T open(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	// Presses one button of the most recently shown alert, given by an AlertDialog.BUTTON_
	// constant, then idles so the handler's effects can be seen.
	static void click(int id) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(id).performClick();
		idle();
	}

	@Test
	public void alertsTakeTheirTextsFromResourcesAndTheirButtonsDoTheirJobs() {
		SnoopysStreetFairActivity activity = Engine.start();
		CC_Android.fromNative_DisplayDialog(1);
		idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		// Dialog id 1 takes its title from index 1 of screens_alert_titles and also marks the
		// connection as failed.
		assertEquals(activity.getResources().getStringArray(R.array.screens_alert_titles)[1], shadowOf(alert).getTitle());
		assertTrue(SnoopysStreetFairActivity.connectionFailed);
		CC_Android.fromNative_NickNameAlertDialog(1);
		idle();
		// While the connection alert is still up, the nickname request shows no dialog of its own,
		// so the latest dialog is still the same object.
		assertSame(alert, ShadowAlertDialog.getLatestAlertDialog());
		click(AlertDialog.BUTTON_POSITIVE);
		assertFalse(SnoopysStreetFairActivity.connectionFailed);
		// With the alert dismissed, the same request now shows its dialog, with its message taken
		// from index 1 of screens_nickname_messages.
		CC_Android.fromNative_NickNameAlertDialog(1);
		idle();
		assertEquals(activity.getResources().getStringArray(R.array.screens_nickname_messages)[1],
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		CC_Android.fromNative_showAlertDialog("Title", "Message");
		idle();
		assertEquals("Message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The positive button of dialog 4 both finishes the activity and kills the process;
		// ShadowProcess records the kill instead of ending the test's JVM.
		CC_Android.fromNative_DisplayDialog(4);
		idle();
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void progressBarDrivesTheBusyDialogAndTheDownloadErrorExits() {
		SnoopysStreetFairActivity activity = Engine.start();
		// A value of 1 shows the shared static progressDialog and a value of 0 hides it again.
		CC_Android.fromNative_ProgressBar(1);
		idle();
		assertTrue(SnoopysStreetFairActivity.progressDialog.isShowing());
		CC_Android.fromNative_ProgressBar(0);
		idle();
		assertFalse(SnoopysStreetFairActivity.progressDialog.isShowing());
		Bundle error = new Bundle();
		error.putString("title", "T");
		error.putString("message", "M");
		// Message code 15006 reads the title and message keys from the Bundle into an alert whose
		// positive button ends the game.
		SnoopysStreetFairActivity.runSystemThread(15006, error);
		idle();
		assertEquals("M", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void helpPageSwitchesTabsAndBackReturns() {
		SnoopysStreetFairActivity activity = Engine.start();
		CC_Android.fromNative_ShowHelpPage();
		idle();
		// ScreensEngine.Sound logs each setEnabled call, so this entry shows that sound was
		// switched off when the help page was asked for.
		assertTrue(Engine.calls.contains("setEnabled false"));
		WebViewActivity help = open(activity, WebViewActivity.class);
		// The page's WebView is reached as child 0 of webViewLayout.
		WebView page = (WebView) ((ViewGroup) help.findViewById(R.id.webViewLayout)).getChildAt(0);
		assertEquals(WebViewActivity.helpURL, shadowOf(page).getLastLoadedUrl());
		help.findViewById(R.id.aboutButton).performClick();
		// The about and help buttons reload the same WebView rather than opening another screen.
		assertEquals("file:///android_asset/html/Snoopys_Street_Fair_About_Page.html", shadowOf(page).getLastLoadedUrl());
		help.findViewById(R.id.helpButton).performClick();
		assertEquals(WebViewActivity.helpURL, shadowOf(page).getLastLoadedUrl());
		help.findViewById(R.id.backArrowBtn1).performClick();
		assertTrue(help.isFinishing());
	}

	@Test
	public void rankPagePostsThePlayerId() throws Exception {
		// Port 0 lets the system pick a free port, which is read back through getAddress to build
		// the URL below.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		StringBuilder body = new StringBuilder();
		server.createContext("/rank", exchange -> {
			body.append(new String(exchange.getRequestBody().readAllBytes()));
			// A length of -1 sends a response with no body, which lets the client's
			// getResponseCode return.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		try {
			SnoopysStreetFairActivity activity = Engine.start();
			CC_Android.fromNative_ShowRankPage("http://127.0.0.1:" + server.getAddress().getPort() + "/rank", "player42");
			idle();
			WebViewActivity rank = open(activity, WebViewActivity.class);
			// ScreensEngine.Browser posts synchronously inside the activity's setup, so the body
			// is already there; it holds only the player id, with no form key around it.
			assertEquals("player42", body.toString());
			// On the rank page, relativeLayout1 is hidden.
			assertEquals(View.GONE, rank.findViewById(R.id.relativeLayout1).getVisibility());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void galleryShowsTheChosenPictureAndHidesBackAfterThreeSeconds() throws Exception {
		SnoopysStreetFairActivity activity = Engine.start();
		// The gallery reads pictures from Android/data/<package> under external storage, so the
		// test file is written there.
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + activity.getPackageName());
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, "photo1.png"))) {
			Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Index 1 picks photo1.png. photo0.png is never written, so the 40-pixel width below
		// proves that the index was followed.
		CC_Android.fromNative_LaunchGallery(new Object[] { "photo0.png", "photo1.png" }, 1);
		idle();
		GalleryActivity gallery = open(activity, GalleryActivity.class);
		assertEquals(40, ((ImageView) gallery.findViewById(R.id.back)).getDrawable().getIntrinsicWidth());
		View back = gallery.findViewById(R.id.backBtn);
		assertEquals(View.VISIBLE, back.getVisibility());
		// idleFor moves the looper clock forward by three seconds, which fires the delayed hide
		// without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.INVISIBLE, back.getVisibility());
		// performClick still runs the listener of an invisible view, so back keeps working after
		// it is hidden.
		back.performClick();
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void cardGalleryStepsThroughTheCardsAndMailsTheShownOne() {
		SnoopysStreetFairActivity activity = Engine.start();
		CC_Android.fromNative_LaunchCardsGallery();
		idle();
		EmailGalleryActivity cards = open(activity, EmailGalleryActivity.class);
		cards.findViewById(R.id.leftArrowBtn2).performClick();
		// From the first card, one step left wraps to the last index.
		assertEquals(cards.imageResources.length - 1, cards.imageIndex);
		// Two steps right wrap from the last card to 0 and then reach 1. The mail check below
		// shows that this card is the card_02 resource.
		cards.findViewById(R.id.rightArrowBtn2).performClick();
		cards.findViewById(R.id.rightArrowBtn2).performClick();
		cards.findViewById(R.id.mailBtn).performClick();
		// The mail button starts a wrapping intent, and the ACTION_SEND intent travels inside it
		// as EXTRA_INTENT.
		Intent send = shadowOf(cards).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The card is attached as an android.resource URI built from the package name and the
		// drawable's resource id.
		assertEquals(Uri.parse("android.resource://com.melvinor.snoopyJP/" + R.drawable.card_02), send.getParcelableExtra(Intent.EXTRA_STREAM));
		cards.findViewById(R.id.backArrowBtn2).performClick();
		assertTrue(cards.isFinishing());
	}

	@Test
	public void sendEmailAttachesThePictureTheEngineTook() throws Exception {
		SnoopysStreetFairActivity activity = Engine.start();
		// The screenshot bytes are handed over before SendEmail, and SendEmail attaches the file
		// they were stored in.
		CC_Android.fromNative_TakeScreenshot(new byte[] { 1, 2, 3 });
		CC_Android.fromNative_SendEmail();
		idle();
		Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		Uri picture = mail.getParcelableExtra(Intent.EXTRA_STREAM);
		// The attached URI's path is a file whose contents are exactly the three bytes passed in.
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(picture.getPath()).toPath()));
	}

	@Test
	public void referralAndNicknameResultsReachTheEngineByRequestCode() {
		SnoopysStreetFairActivity activity = Engine.start();
		CC_Android.fromNative_LaunchRefferalActivity();
		idle();
		ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		ReferralCodeActivity referral = Robolectric.buildActivity(ReferralCodeActivity.class, request.intent).setup().get();
		referral.findViewById(R.id.btnreferral).performClick();
		// An empty code is refused with a toast and gives no result.
		assertEquals("Please enter valid charecters", ShadowToast.getTextOfLatestToast());
		((EditText) referral.findViewById(R.id.EditTextReferral)).setText("AB12");
		referral.findViewById(R.id.btnreferral).performClick();
		// Robolectric does not pass results between activities it built separately, so the result
		// code and intent are handed back to the game by hand. The request intent matches them to
		// the request code.
		shadowOf(activity).receiveResult(request.intent, shadowOf(referral).getResultCode(), shadowOf(referral).getResultIntent());
		assertTrue(Engine.calls.toString(), Engine.calls.contains("enterReferralCode true AB12"));

		CC_Android.fromNative_LaunchSearchNicknameActivity();
		idle();
		request = shadowOf(activity).getNextStartedActivityForResult();
		SearchNicknameActivity search = Robolectric.buildActivity(SearchNicknameActivity.class, request.intent).setup().get();
		EditText name = search.findViewById(R.id.EditTextReferral);
		// The field's filter turns text that holds a space into an empty field.
		name.setText("no space");
		assertEquals("", name.getText().toString());
		// The OK button refuses 12345678, so the screen stays open.
		name.setText("12345678");
		search.findViewById(R.id.btnreferral).performClick();
		assertFalse(search.isFinishing());
		name.setText("Snoopy_1");
		search.findViewById(R.id.btnreferral).performClick();
		shadowOf(activity).receiveResult(request.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertTrue(Engine.calls.toString(), Engine.calls.contains("enterSearchNickname true Snoopy_1"));
	}

	@Test
	public void migrationPasswordNeedsAllFourFieldsAndCancelSendsNone() {
		SnoopysStreetFairActivity activity = Engine.start();
		CC_Android.fromNative_launchEnterMigrationPasswordActiviy();
		idle();
		// The password form is a view added to the game's mainLayout, not a separate activity.
		assertSame(SnoopysStreetFairActivity.mainLayout, activity.migrationView.getParent());
		int[] ids = { R.id.EditTextPassword1, R.id.EditTextPassword2, R.id.EditTextPassword3, R.id.EditTextPassword4 };
		EditText first = activity.findViewById(ids[0]);
		// The field's filter turns text that holds a hyphen into an empty field.
		first.setText("a-b");
		assertEquals("", first.getText().toString());
		for (int i = 0; i < 3; i++) {
			((EditText) activity.findViewById(ids[i])).setText("p" + i);
		}
		activity.findViewById(R.id.btnpasswordok).performClick();
		// With the fourth field still empty, OK shows this toast.
		assertEquals("正しい文字を入力してください", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(ids[3])).setText("p3");
		activity.findViewById(R.id.btnpasswordok).performClick();
		// All four passwords reach the engine in field order, and the form is then detached and
		// its flag cleared.
		assertTrue(Engine.calls.toString(), Engine.calls.contains("enterMigrationPassword true [p0, p1, p2, p3]"));
		assertNull(activity.migrationView.getParent());
		assertFalse(activity.migrationFlag);

		CC_Android.fromNative_launchEnterMigrationPasswordActiviy();
		idle();
		activity.findViewById(R.id.btnpasswordcancel).performClick();
		// Cancel reports false, with a null in place of each of the four passwords.
		assertTrue(Engine.calls.contains("enterMigrationPassword false [null, null, null, null]"));
	}

	@Test
	public void outsideLinksOpenTheirPages() {
		SnoopysStreetFairActivity activity = Engine.start();
		CC_Android.fromNative_LaunchURL("http://news.example/");
		idle();
		assertEquals("http://news.example/", shadowOf(activity).getNextStartedActivity().getDataString());
		// The next three calls are checked without idling, so each starts its activity before it
		// returns.
		CC_Android.fromNative_OpenGooglePlay();
		assertEquals("market://details?id=com.melvinor.snoopyJP", shadowOf(activity).getNextStartedActivity().getDataString());
		CC_Android.fromNative_OpenSupportPage();
		assertEquals(activity.getString(R.string.screens_support_url), shadowOf(activity).getNextStartedActivity().getDataString());
		CC_Android.fromNative_OpenMigrationInfoPage();
		assertEquals(activity.getString(R.string.screens_migration_info_url), shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
