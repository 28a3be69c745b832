/*
 * A bound service whose binder hands callers this service instance. Audio streaming goes through
 * StreamingMediaPlayer, and a new stream interrupts the previous streamer. The MediaPlayer
 * callbacks start playback when prepared and release the player on completion.
 */
package com.alsavia.moodmix.fragments;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.utility.Logger;

import java.io.IOException;
import java.util.Calendar;

public class PLayerService extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener
{

	/**
	 * Returned from onBind; getService is package-private, so only this package gets the instance.
	 */
	private final IBinder musicBind = new PLayerBinder();

	private MediaPlayer player;
	private int songPosn;

	private StreamingMediaPlayer audioStreamer;

	public void onCreate()
	{
		// create the service
		super.onCreate();
		initMusicPlayer();
	}

	public class PLayerBinder extends Binder
	{
		PLayerService getService()
		{
			return PLayerService.this;
		}
	}

	@Override
	public IBinder onBind(Intent arg0)
	{
		return musicBind;
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		// Returning false means onRebind is not called when clients bind again.
		return false;
	}

	public void startStreamingAudio(String url)
	{
		try
		{
			if (audioStreamer != null)
			{
				// The old streamer is interrupted before being replaced, so only the newest one is
				// kept.
				audioStreamer.interrupt();
			}
			audioStreamer = new StreamingMediaPlayer();
			audioStreamer.startStreaming(url, 5426, 280);
		}
		catch (IOException e)
		{
			Logger.e(MainActivity.getInstance(),"Exception"," [PLayerService] [startStreamingAudio] : "+Calendar.getInstance().getTime()+", "+ e.getMessage());
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// After release this MediaPlayer cannot be used again.
		mp.release();
	}

	@Override
	public void onPrepared(MediaPlayer mp)
	{
		// start playback
		mp.start();
	}

	public void setSong(int songIndex)
	{
		songPosn = songIndex;
	}

	public void initMusicPlayer()
	{
	}

	public void playSong()
	{
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		// Returning false makes MediaPlayer call the completion listener after an error, which
		// releases the player.
		return false;

	}


}
