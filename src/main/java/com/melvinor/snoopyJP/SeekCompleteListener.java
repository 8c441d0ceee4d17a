/*
 * Accepts MediaPlayer seek-complete callbacks and ignores them.
 */
package com.melvinor.snoopyJP;

import android.media.MediaPlayer;

class SeekCompleteListener
	implements android.media.MediaPlayer.OnSeekCompleteListener
{
	@Override
	public void onSeekComplete(MediaPlayer mediaplayer)
	{
	}
}
