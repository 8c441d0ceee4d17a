/*
 * Replaces the three static handoffs of MelvinorFacebook with recorders, each adding one line per
 * call to calls. The list is static, is never cleared here, and is not synchronized.
 */
package com.melvinor.snoopyJP;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Sees what MelvinorFacebook hands to the engine's natives, one line a call.
 */
@Implements(MelvinorFacebook.class)
public class ShadowMelvinorFacebook {

	static final List<String> calls = new ArrayList<String>();

	@Implementation
	protected static void onFacebook(boolean sessionLost) {
		calls.add("onFacebook " + sessionLost);
	}

	@Implementation
	protected static void setFBInfo(String userID, String firstName, String lastName, String email) {
		// String.join writes a null argument as null, so every field keeps its own comma-separated
		// slot.
		calls.add("setFBInfo " + String.join(",", userID, firstName, lastName, email));
	}

	@Implementation
	protected static void sendFriendInfo(int score, int highestLevel, String userID, String firstName, String lastName,
			String fullName, String email) {
		calls.add("sendFriendInfo " + score + "," + highestLevel + ","
				+ String.join(",", userID, firstName, lastName, fullName, email));
	}
}
