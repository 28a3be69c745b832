package com.alsavia.moodmix.fragments;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays an audio URL while it is still being fetched. MediaPlayer does the buffering itself, so
 * playback starts as soon as enough has arrived.
 */
public class StreamingMediaPlayer
{

	private MediaPlayer mediaPlayer;

	/**
	 * Starts playing mediaUrl once it is prepared. The expected size and length describe the
	 * stream; MediaPlayer learns both from the stream itself.
	 * @param mediaLengthInKb expected size in kilobytes
	 * @param mediaLengthInSeconds expected length in seconds
	 * @throws IOException when the url cannot be used as a data source
	 */
	public void startStreaming(String mediaUrl, long mediaLengthInKb, long mediaLengthInSeconds) throws IOException
	{
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
		{
			@Override
			public void onPrepared(MediaPlayer mp)
			{
				mp.start();
			}
		});
		mediaPlayer.setDataSource(mediaUrl);
		mediaPlayer.prepareAsync();
	}

	/**
	 * Stops the stream and frees the player.
	 */
	public void interrupt()
	{
		if (mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}
}
