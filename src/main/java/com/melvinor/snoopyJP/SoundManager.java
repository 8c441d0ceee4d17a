/*
 * Prepares sound playback state. init builds a SoundPool on the music stream, allocates 256-slot
 * tables for sound handles, load flags and priorities, and records the music stream's maximum
 * volume index. startPlayback then marks the manager running and starts this thread.
 */
package com.melvinor.snoopyJP;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;

public class SoundManager extends Thread
{
	private static Context     appContext;

	private static  int        maxVolume = 0;
	
	private         int[]      soundHandles;
	private         boolean[]  loaded;
	private			int[]      streamPriorities;
	private         HashMap    soundMap;
	
    public          float	   volume = 1.0f;
	public          boolean    running;
    public          SoundPool soundPool;

    private AudioManager audioManager;
    
    
    private static MediaPlayer music;
    private static int[]	   streamIds;
    
    /////////////////////////////// NATIVE METHODS ///////////////////
    
    public native void setEnabled(boolean enabled);
    
    
    /////////////////////////// INITIAL METHODS ///////////////////////////////
///////////////////////////////SOUND MANAGER ////////////////////////////
    public void init(Context inContext) 
    {
		appContext = inContext;
		
		// Samsung devices get a pool that plays one stream at a time; all other devices get five.
		if( "samsung".equals(Build.MANUFACTURER) )
		{
			Log.d("FOUND A SAMSUNG DEVICE", "CREATING 1 SOUNDS STREAMS");
			
			soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0 );	
		}
		else
		{
			Log.d("NOT A SAMSUNG DEVICE", "CREATING 5 SOUNDS STREAMS");
			
			soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0 );	
		}
		
		// Sound tables
		soundMap  	     = new HashMap();
		
		loaded 		     = new boolean[256];
		soundHandles 	 = new int     [256];
		streamPriorities = new int     [256];
		
		for( int i = 0; i < 256; i++ )
		{
			loaded[i] = false;
			// -1 marks a slot with no loaded sound, and every load flag starts false.
			soundHandles[i] = -1;
		}
		
		audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		Log.d("Sound Manager", " Maximum Volume index: " + maxVolume );
		
		// Music
		music = null;
		streamIds = new int[7];
	}
    public void startPlayback()
    {
		running = true;
		// Thread.start may be called only once per object, so a second startPlayback throws
		// IllegalThreadStateException.
		this.start();
	}
}
