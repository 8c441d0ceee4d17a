/*
 * When an effect player completes, finds the effect channel holding that exact player, logs its
 * position and marks it finished. If no channel holds it, the method returns without changes.
 */
package com.melvinor.snoopyJP;

import android.media.MediaPlayer;
import android.util.Log;

import java.util.Iterator;

class SoundCompletionListener
	implements android.media.MediaPlayer.OnCompletionListener
{
	@Override
	public void onCompletion(MediaPlayer mediaplayer)
	{
		int i = 0;
		Iterator iterator = CC_Android.effectChannels.iterator();
		do
		{
			if (iterator.hasNext())
			{
				SoundChannel soundchannel = (SoundChannel) iterator.next();
				if (soundchannel.player == mediaplayer)
				{
					Log.d("SOUND:START", (new StringBuilder("COMPLETE CH: "))
						.append(i).append(" END 1 ").toString());
					soundchannel.finished = true;
					break;
				}
				// i counts the channels passed, so the log shows the match's index, e.g. 2 for the
				// third.
				i++;
			} else
			{
				return;
			}
		} while (true);
	}
}
