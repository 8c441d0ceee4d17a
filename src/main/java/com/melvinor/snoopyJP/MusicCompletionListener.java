/*
 * When music completes, marks the first musicChannels entry finished, detaches its completion
 * listener and reports its soundId; an empty list is left alone, and the completing player is
 * never compared.
 */
package com.melvinor.snoopyJP;

import android.media.MediaPlayer;

class MusicCompletionListener
	implements android.media.MediaPlayer.OnCompletionListener
{
	@Override
	public void onCompletion(MediaPlayer mediaplayer)
	{
		if (0 < CC_Android.musicChannels.size())
		{
			SoundChannel soundchannel = (SoundChannel) CC_Android.musicChannels.get(0);
			soundchannel.finished = true;
			soundchannel.player.setOnCompletionListener(null);
			CC_Android.musicChannels.set(0, soundchannel);
			SnoopysStreetFairActivity.notifyMusicCompletion(soundchannel.soundId);
		}
	}
}
