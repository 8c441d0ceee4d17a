package com.melvinor.snoopyJP;

import java.util.Arrays;

/**
 * The pending touch state GameView keeps on the activity.
 */
class TouchQueue {

	/**
	 * Drops the pending touch count and the last two pointers' coordinates.
	 */
	static void clear() {
		SnoopysStreetFairActivity.touchCount = 0;
		// Fills the existing array in place, so every holder of it sees the reset.
		Arrays.fill(SnoopysStreetFairActivity.touchCoords, 0);
	}
}
