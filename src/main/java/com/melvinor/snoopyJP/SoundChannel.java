/*
 * Groups a player with its channel, sound id and finished flag.
 */
package com.melvinor.snoopyJP;

import android.media.MediaPlayer;

public class SoundChannel
{
	public boolean finished;
	public MediaPlayer player;
    public int channel;
    public int soundId;

	public SoundChannel()
	{
	}

	public void reset()
	{
		// The constructor leaves channel and soundId at 0; only reset sets them to -1.
		channel = -1;
		soundId = -1;
		finished = false;
		player = null;
	}
}
