/*
 * Sends the activity's shared systemMessage through gameHandler, reading the static field at run
 * time, not at construction.
 */
package com.melvinor.snoopyJP;

class MessageSendTask implements Runnable {
    final SnoopysStreetFairActivity activity;

    MessageSendTask(SnoopysStreetFairActivity snoopysStreetFairActivity) {
        activity = snoopysStreetFairActivity;
    }

	@Override
	public void run() {
        activity.gameHandler.sendMessage( SnoopysStreetFairActivity.systemMessage );
	}
}
