/*
 * Starts an effect player once it is prepared, playing it once at CC_Android.effectVolume. If
 * starting or setup throws, the effect channel holding that player is marked finished and its
 * index is logged.
 */
package com.melvinor.snoopyJP;

import android.media.MediaPlayer;
import android.util.Log;

import java.util.Iterator;

class EffectPreparedListener
	implements android.media.MediaPlayer.OnPreparedListener
{
	@Override
	public void onPrepared(MediaPlayer mediaplayer)
	{
		Log.d("SOUND:START", "OnPrePare");
		try
		{
			mediaplayer.setLooping(false);
			mediaplayer.start();
			mediaplayer
				.setVolume(CC_Android.effectVolume, CC_Android.effectVolume);
		}
		catch (Exception exception)
		{
			int i = 0;
			Iterator iterator = CC_Android.effectChannels.iterator();
			while (iterator.hasNext())
			{
				SoundChannel soundchannel = (SoundChannel) iterator.next();
				// Players are matched by reference; if no channel holds this player, no channel is
				// changed.
				if (soundchannel.player == mediaplayer)
				{
					Log.d("SOUND:START", (new StringBuilder("ERROR CH: "))
						.append(i).append(" END 1 ").toString());
					soundchannel.finished = true;
					break;
				}
				i++;
			}
			Log.d("SOUND:EXCEPTION", "setOnPreparedListener");
			exception.printStackTrace();
		}
	}
}
