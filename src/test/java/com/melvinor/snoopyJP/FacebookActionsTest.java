/*
 * Drives each sign-in action through CC_Android.fromNative_Facebook2, drains the main looper, and
 * then checks three records: what ShadowMelvinorFacebook recorded, which Graph requests
 * FacebookGraph was sent, and which dialogs FacebookSession showed. FacebookGraph and
 * FacebookSession keep static replies and records. Tests fill answers, userCancels and
 * tokenLifetime before acting, and setUp resets all of them before the activity starts. Five of
 * the seven tests sign in through logIn, which then empties the recorded calls and requests, so
 * each assertion sees only the action under test.
 */
package com.melvinor.snoopyJP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.melvinor.facebook.FacebookGraph;
import com.melvinor.facebook.FacebookSession;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Sign-in actions, each from the engine's CC_Android.fromNative_Facebook2 through message 12361 to
 * MelvinorFacebook.handleAction, with the sign-in stand-in answering what each test puts in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMelvinorFacebook.class)
public class FacebookActionsTest {

	/**
	 * Graph reply for "me" used below: its name, first name, last name and id come back joined by
	 * commas in one setFBInfo call.
	 */
	static final String PROFILE = "{\"id\":\"42\",\"name\":\"Ann Lee\",\"first_name\":\"Ann\",\"last_name\":\"Lee\"}";

	SnoopysStreetFairActivity activity;

	@Before
	public void setUp() {
		// Runs AsyncTask work inline on the posting thread, so one looper idle finishes a whole
		// request and its reply.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// These fakes and the button flag are static and outlive each test, so every reply, record
		// and switch is reset before Engine.start reads them.
		FacebookGraph.answers.clear();
		FacebookGraph.sent.clear();
		FacebookSession.dialogAnswers.clear();
		FacebookSession.shown.clear();
		FacebookSession.userCancels = false;
		FacebookSession.tokenLifetime = 0;
		SnoopysStreetFairActivity.facebookButtonEnabled = true;
		activity = Engine.start();
		// Cleared after Engine.start, so calls made while the activity starts are not counted by
		// assertCalls.
		ShadowMelvinorFacebook.calls.clear();
	}

	/**
	 * Posts an action as the engine would, then idles the main looper so the handler and any
	 * inline task finish before the test asserts.
	 */
	void action(int action, String option, String path) {
		CC_Android.fromNative_Facebook2(action, option, path);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * With no cancel set, action 2 ends with onFacebook true, as loginEndsThenTheButtonIsRearmed
	 * shows. The calls and requests it leaves behind are cleared.
	 */
	void logIn() {
		action(2, "", "");
		ShadowMelvinorFacebook.calls.clear();
		FacebookGraph.sent.clear();
	}

	void assertCalls(String... calls) {
		assertEquals(Arrays.asList(calls), ShadowMelvinorFacebook.calls);
	}

	/**
	 * Parameter bundle of the i-th recorded Graph request; photos.upload carries its picture bytes
	 * under "params".
	 */
	Bundle sent(int i) {
		return FacebookGraph.sent.get(i).getBundle("params");
	}

	@Test
	public void restoreAtStartAndIsLoggedIn() {
		action(8, "", "");
		assertFalse(CC_Android.fromNative_LoggedIn());
		FacebookSession.tokenLifetime = 3600000;
		logIn();
		// the next start restores the session, and its expiry an hour ahead, saved through the options
		activity = Engine.start();
		FacebookGraph.answers.put("me", PROFILE);
		action(8, "", "");
		assertTrue(CC_Android.fromNative_LoggedIn());
		assertCalls("setFBInfo Ann Lee,Ann,Lee,42");
		// The static flag is cleared, so the following assertion shows that action 7 sets the
		// logged-in state again from the restored session.
		SnoopysStreetFairActivity.loggedIn = false;
		action(7, "", "");
		assertTrue(CC_Android.fromNative_LoggedIn());
	}

	@Test
	public void loginEndsThenTheButtonIsRearmed() {
		FacebookSession.userCancels = true;
		// Posted without idling, so two sign-in requests are queued together. Only one onFacebook
		// false is expected, so the second is not handled while the first is under way.
		CC_Android.fromNative_Facebook2(2, "", "");
		action(2, "", "");
		assertCalls("onFacebook false");
		// The tick comes between the cancelled attempt and the next one, and that next attempt is
		// recorded, so the tick is what lets sign-in run again.
		activity.Tick(16);
		FacebookSession.userCancels = false;
		action(2, "", "");
		assertCalls("onFacebook false", "onFacebook true");
		// After a successful sign-in, the first Graph request asks for "me".
		assertEquals("me", FacebookGraph.sent.get(0).getString("name"));
	}

	@Test
	public void loginResumesThePendingPost() {
		// Posting while signed out signs in first, then shows the publish dialog with the message
		// kept.
		action(0, "hello", "");
		assertCalls("onFacebook true");
		Bundle dialog = FacebookSession.shown.get(0);
		assertEquals("stream.publish", dialog.getString("action"));
		assertEquals("hello", dialog.getBundle("params").getString("message"));
	}

	@Test
	public void userInfoReachesTheEngineAndABadReplyLogsOut() {
		logIn();
		FacebookGraph.answers.put("me", PROFILE);
		action(5, "", "");
		assertCalls("setFBInfo Ann Lee,Ann,Lee,42");
		// A reply that is not JSON counts as a failure: onFacebook false is reported and the
		// session is dropped, as the following action 7 shows.
		FacebookGraph.answers.put("me", "<html>");
		action(5, "", "");
		assertCalls("setFBInfo Ann Lee,Ann,Lee,42", "onFacebook false");
		action(7, "", "");
		assertFalse(CC_Android.fromNative_LoggedIn());
	}

	@Test
	public void postsStoryAndPicture() throws Exception {
		logIn();
		action(0, "hi", "");
		action(4, "a story", "link");
		assertEquals("hi", FacebookSession.shown.get(0).getBundle("params").getString("message"));
		assertEquals("feed", FacebookSession.shown.get(1).getString("action"));
		assertEquals("a story", FacebookSession.shown.get(1).getBundle("params").getString("caption"));

		// A 4 by 3 PNG is written to external storage, where action 1 finds the file named in its
		// option. The decoded height of 3 checks that the uploaded bytes are this picture.
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "shot.png"))) {
			Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		activity.getIntent().putExtra("facebookMessage", "Look!");
		action(1, "shot.png", "");
		assertEquals("photos.upload", FacebookGraph.sent.get(0).getString("name"));
		byte[] picture = sent(0).getByteArray("picture");
		assertEquals(3, BitmapFactory.decodeByteArray(picture, 0, picture.length).getHeight());
	}

	@Test
	public void friendsAreSentOneByOneOrAsNothing() {
		logIn();
		FacebookGraph.answers.put("me/friends", "{\"data\":[{\"name\":\"Bo\",\"id\":\"1\"},{\"name\":\"Cy\",\"id\":\"2\"}]}");
		action(9, "", "");
		// Each friend becomes one call carrying index, total, name and id, with the last three
		// fields empty. Two friends give indices 0 and 1, each with a total of 2.
		assertCalls("sendFriendInfo 0,2,Bo,1,,,", "sendFriendInfo 1,2,Cy,2,,,");
		ShadowMelvinorFacebook.calls.clear();
		FacebookGraph.answers.put("fql.query", "{\"data\":[]}");
		action(3, "", "");
		// An empty list still makes one call, index 0 of 0 with every field "nothing", so the
		// engine gets an answer even with no friends.
		assertCalls("sendFriendInfo 0,0,nothing,nothing,nothing,nothing,nothing");
	}

	@Test
	public void logoutClearsTheSession() {
		logIn();
		action(6, "", "");
		assertCalls("onFacebook false");
		assertFalse(CC_Android.fromNative_LoggedIn());
		// The token is removed from the saved options, not only from memory.
		assertNull(SnoopysStreetFairActivity.optionsPrefs.getString("access_token", null));
		action(5, "", "");
		// With no session, action 5 sends no Graph request at all.
		assertTrue(FacebookGraph.sent.isEmpty());
	}
}
