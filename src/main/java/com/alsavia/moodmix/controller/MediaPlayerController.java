/*
 * Keeps one shared controller over up to two Android MediaPlayer objects: the current song's
 * player and a next player used to crossfade into the queued song. The playback service calls
 * LogMediaPosition repeatedly. Each call stores the position, may reload a partly downloaded song,
 * starts the crossfade near the end of the song, may request a dummy next song, and broadcasts the
 * position. When the next player is prepared, onPrepared starts it, fades it in and fades the
 * current player out, in 100 ms Handler steps. songCompletion then either promotes the next player
 * to current or tears playback down and stops the service, with isEntered making sure the
 * crossfade starts once per song.
 */
package com.alsavia.moodmix.controller;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;

import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.Utils;
import com.alsavia.moodmix.fragments.PlayerFragment;
import com.alsavia.moodmix.fragments.myPlayService;
import com.alsavia.moodmix.model.LocalModel;
import com.alsavia.moodmix.model.SongQueueDO;
import com.alsavia.moodmix.services.MoodMixMediaController;
import com.alsavia.moodmix.songqueue.SongQueueController;
import com.alsavia.moodmix.utility.Logger;

import java.io.IOException;
import java.util.Calendar;

/**
 * Implements every player listener so it can be registered on the next player from
 * createNextMediaPlayer; the current player's callbacks go to myPlayService instead.
 */
public class MediaPlayerController implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener {

	private static MediaPlayerController mediaPlayerController;
	/**
	 * True while a crossfade may still be started for the playing song; startCrossFading clears it
	 * when it fires, and songCompletion or destroyNextMediaPlayer (with crossfade enabled) set it
	 * again.
	 */
	private boolean isEntered = true;
	private MediaPlayer currentMediaPlayer;
	private MediaPlayer  nextMediaPlayer;
	private MediaPlayer  previousMediaPlayer;
	/**
	 * Gain applied to the current player during fade-out; fadeOut sets it to the device volume and
	 * each fadeoutRunnable step lowers it.
	 */
	private float volumefadeout ;
	/**
	 * Length in ms of both the fade-in and the fade-out, and, plus 1000 ms, how long before the
	 * song's end startCrossFading fires.
	 */
	public static int CROSSFADING_START_DURATION = 7000;
	/**
	 * hitDummyNextSong acts once the position is within this many ms of the end, e.g. at 170000 ms
	 * for a 200000 ms song.
	 */
	public static int DUMMY_NEXT_SONG_HIT_DURATION = 30000;
	/**
	 * Static, and it is what isEnableCrossFading and setEnableCrossFading read and write, so the
	 * setting is shared by every instance.
	 */
	public static boolean crossFadeEnabled = true;
	Handler handler = new Handler();
	AudioManager audioManager;
	/**
	 * Replaced by a new Handler on each fadeOut call; cancelFadeOut removes fadeoutRunnable from
	 * whichever one is current.
	 */
	Handler fadeoutHandler;

	/**
	 * Set by checkCurrentSongStatus; LogMediaPosition reloads the song through playCompleteSong
	 * once the position passes timeToUpdateInMillis.
	 */
	boolean needToUpdateSong=false;
	long timeToUpdateInMillis=0;

	private boolean enableCrossFading = false;
	/**
	 * True from the moment startCrossFading builds the next player until songCompletion promotes
	 * it.
	 */
	public static boolean isCrossFadingStarted = false;

	private String songTitle = null;
	private String songArtist = null;
	
	/**
	 * Builds the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static MediaPlayerController getInstance() {
		if (mediaPlayerController == null) {
			mediaPlayerController = new MediaPlayerController();
		}
		return mediaPlayerController;
	}
	
	public boolean isEnableCrossFading() {
		return crossFadeEnabled;
	}

	public void setEnableCrossFading(boolean enableCrossFading) {
		crossFadeEnabled = enableCrossFading;
	}

	/**
	 * These initializers run during construction, so LocalModel must already hold the player
	 * fragment and MainActivity.getInstance() must be non-null for getDeviceVolume.
	 */
	PlayerFragment playerFragment = LocalModel.getInstance().getPlayerFragment();
	float deviceVolume = getDeviceVolume();
	private float timefadeout = CROSSFADING_START_DURATION;


	public boolean isEntered() {
		return isEntered;
	}

	public void setEntered(boolean isEntered) {
		this.isEntered = isEntered;
	}
	
	public MediaPlayer getCurrentMediaPlayer() {
		return currentMediaPlayer;
	}

	public void setCurrentMediaPlayer(MediaPlayer mediaPlayer) {
		this.currentMediaPlayer = mediaPlayer;
	}

	public MediaPlayer getNextMediaPlayer() {
		return nextMediaPlayer;
	}

	public void setNextMediaPlayer(MediaPlayer mediaPlayer) {
		this.nextMediaPlayer = mediaPlayer;
	}

	public MediaPlayer getPreviousMediaPlayer() {
		return previousMediaPlayer;
	}

	public void setPreviousMediaPlayer(MediaPlayer mediaPlayer) {
		this.previousMediaPlayer = mediaPlayer;
	}

	public MediaPlayerController() {

	}

	/**
	 * Also reports true when only the next player is playing, as during the crossfade overlap.
	 */
	public boolean isPlaying() {
		if (currentMediaPlayer != null && currentMediaPlayer.isPlaying()) {
			return true;
		} else if (nextMediaPlayer != null && nextMediaPlayer.isPlaying()) {
			return true;
		}
		return false;
	}

	/**
	 * Pauses both players so an overlap in progress stops together; any exception is printed and
	 * swallowed.
	 */
	public void pause() {
		
		try{
		if (currentMediaPlayer != null) {
			currentMediaPlayer.pause();
		}
		
		if (nextMediaPlayer != null) {
			nextMediaPlayer.pause();
		}
	}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stops both players; errors such as IllegalStateException from a player in the wrong state
	 * are printed, not rethrown.
	 */
	public void stop() {
		try {
			if (currentMediaPlayer != null) {
				currentMediaPlayer.stop();
			}
			if (nextMediaPlayer != null) {
				nextMediaPlayer.stop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void stopMedia() {
		if (isPlaying())
			stop();
	}

	public void setVolume(float leftVolume, float rightVolume) {
		if (currentMediaPlayer != null) {
			currentMediaPlayer.setVolume(leftVolume, rightVolume);
		}
		if (nextMediaPlayer != null) {
			nextMediaPlayer.setVolume(leftVolume, rightVolume);
		}
	}
	

	/**
	 * When playerFragment.isProfusionDevice() is true, neither player is started.
	 */
	public void start() {
		try {
			if (currentMediaPlayer != null && !playerFragment.isProfusionDevice()) {
				currentMediaPlayer.start();
			}
			if (nextMediaPlayer != null && !playerFragment.isProfusionDevice() ) {
				nextMediaPlayer.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Releases the current player but keeps the reference; callers such as songCompletion replace
	 * or null the field right after.
	 */
	public void release() {

		
				System.out.println("onDestroy>1");
		if (currentMediaPlayer != null) {
					System.out.println("onDestroy>2");
			currentMediaPlayer.release();
					System.out.println("onDestroy>3");
		}
	}

	public void releaseNextSong() {
		if (nextMediaPlayer != null) {
			nextMediaPlayer = null;
			
		}
	}

	/**
	 * Seeks both players to the same offset in ms.
	 */
	public void seekTo(int msec) {
		try {
			if (currentMediaPlayer != null) {
				currentMediaPlayer.seekTo(msec);
			}
			if (nextMediaPlayer != null) {
				nextMediaPlayer.seekTo(msec);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Duration in ms of the current player, or 0 when there is none.
	 */
	public int getDuration() {
		if (currentMediaPlayer != null) {
			return currentMediaPlayer.getDuration();
		}
		return 0;
	}

	/**
	 * Position in ms of the current player only, or 0 when there is none; the next player's
	 * position is never reported here.
	 */
	public int getCurrentPosition() {
		if (currentMediaPlayer != null) {
			return currentMediaPlayer.getCurrentPosition();
		}
		return 0;
	}

	public void reset() {
		if (currentMediaPlayer != null) {
			currentMediaPlayer.reset();
		}
		if (nextMediaPlayer != null) {
			nextMediaPlayer.reset();
		}
	}

	/**
	 * Android requires the stream type to be set before the player is prepared.
	 */
	public void setAudioStreamType(int streamtype) {
		if (currentMediaPlayer != null) {
			currentMediaPlayer.setAudioStreamType(streamtype);
		}
	}
	
	private void setNextAudioStreamType(int streamtype) {
		if (nextMediaPlayer != null) {
			nextMediaPlayer.setAudioStreamType(streamtype);
		}
	}

	/**
	 * Failures are printed and swallowed, so the caller cannot tell whether the source was set.
	 */
	public void setDataSource(String path) {
		if (currentMediaPlayer != null) {
			try {
				currentMediaPlayer.setDataSource(path);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	private void setNextDataSource(String path) {
		if (nextMediaPlayer != null) {
			try {
				nextMediaPlayer.setDataSource(path);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Completion of the async prepare arrives at the player's OnPreparedListener, which
	 * createMediaPlayer sets to playService.
	 */
	public void prepareAsync() {
		if (currentMediaPlayer != null) {
			currentMediaPlayer.prepareAsync();
		}
	}

	/**
	 * The next player's listener is this class, so a successful prepare lands in onPrepared below
	 * and starts the crossfade.
	 */
	private void prepareAsyncNext() {
		try {
			if (nextMediaPlayer != null) {
				nextMediaPlayer.prepareAsync();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Releases any existing current player, then creates a fresh one with all six callbacks going
	 * to playService; reset leaves it idle and ready for setDataSource. The null check below is
	 * always true at that point.
	 */
	public void createMediaPlayer(myPlayService playService) {
		if (currentMediaPlayer != null) {
			currentMediaPlayer.release();
			currentMediaPlayer = null;
		}
		if (currentMediaPlayer == null) {
			currentMediaPlayer = new MediaPlayer();
			currentMediaPlayer.setOnCompletionListener(playService);
			currentMediaPlayer.setOnErrorListener(playService);
			currentMediaPlayer.setOnPreparedListener(playService);
			currentMediaPlayer.setOnBufferingUpdateListener(playService);
			currentMediaPlayer.setOnSeekCompleteListener(playService);
			currentMediaPlayer.setOnInfoListener(playService);
			currentMediaPlayer.reset();
		}
	}

	/**
	 * Releases the current player, detaches its listeners and drops the reference.
	 */
	public void destroyMediaPlayer() {
		if (currentMediaPlayer != null) {
			currentMediaPlayer.release();
			currentMediaPlayer.setOnCompletionListener(null);
			currentMediaPlayer.setOnErrorListener(null);
			currentMediaPlayer.setOnPreparedListener(null);
			currentMediaPlayer.setOnBufferingUpdateListener(null);
			currentMediaPlayer.setOnSeekCompleteListener(null);
			currentMediaPlayer.setOnInfoListener(null);
			currentMediaPlayer = null;
		}
	}
	
	/**
	 * Only drops the reference; in songCompletion release() has already been called on the player
	 * before this.
	 */
	public void destroyCurrentMediaPlayer() { // songcompletion
		try {
			if (currentMediaPlayer != null) {
				currentMediaPlayer = null;
				
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces any previous next player with a new idle one whose callbacks all come back to this
	 * controller.
	 */
	private void createNextMediaPlayer() {

		if (nextMediaPlayer != null) {
			nextMediaPlayer.release();
			nextMediaPlayer = null;
		}

		if (nextMediaPlayer == null) {
			nextMediaPlayer = new MediaPlayer();
			nextMediaPlayer.setOnCompletionListener(this);
			nextMediaPlayer.setOnErrorListener(this);
			nextMediaPlayer.setOnPreparedListener(this);
			nextMediaPlayer.setOnBufferingUpdateListener(this);
			nextMediaPlayer.setOnSeekCompleteListener(this);
			nextMediaPlayer.setOnInfoListener(this);
			nextMediaPlayer.reset();
		}
	}

	/**
	 * Fully disposes of the next player and, when crossfade is enabled, re-arms startCrossFading
	 * for the playing song.
	 */
	public void destroyNextMediaPlayer() {
		
		if (nextMediaPlayer != null) {
			nextMediaPlayer.release();
			nextMediaPlayer.setOnCompletionListener(null);
			nextMediaPlayer.setOnErrorListener(null);
			nextMediaPlayer.setOnPreparedListener(null);
			nextMediaPlayer.setOnBufferingUpdateListener(null);
			nextMediaPlayer.setOnSeekCompleteListener(null);
			nextMediaPlayer.setOnInfoListener(null);
			nextMediaPlayer = null;
			if(isEnableCrossFading()){
				setEntered(true);
			}
		}
		
	}

	
	
	
	/**
	 * Creates the next player, sets its file and starts an async prepare; it returns at once and
	 * the fades begin later in onPrepared.
	 */
	public void genrateNextMediaPlayer(String nextSongFilePath) {

		System.out.println(">> crossfading MediaPlayerController.genrateNextMediaPlayer()");
		
		createNextMediaPlayer();
		setNextDataSource(nextSongFilePath);
		prepareAsyncNext();

	}
	
	/**
	 * Only reached for the next player, since only it has this class as OnPreparedListener. It
	 * starts that player at zero gain via fadeIn and starts the current player's fade-out, both
	 * skipped when playerFragment.isProfusionDevice() is true.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {

		try {
			
			if (nextMediaPlayer != null && !playerFragment.isProfusionDevice()) {
				nextMediaPlayer.start();
				fadeIn();
			}
			if (currentMediaPlayer !=null ) {
				System.out.println(">> crossfading MediaPlayerController.onPrepared()");
				
				if (!playerFragment.isProfusionDevice())
				fadeOut(); 
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Runs for a player still listened to by this class, i.e. the next player before setListener
	 * hands it to playService.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		mp.release();
		System.out.println(">> croossfading MediaPlayerController.onCompletion()");
		
	}

	/**
	 * Re-points the promoted player's callbacks at playService so it is handled like a player made
	 * by createMediaPlayer.
	 */
	private void setListener(myPlayService playService) {
		if (nextMediaPlayer != null) {
			nextMediaPlayer.setOnCompletionListener(playService);
			nextMediaPlayer.setOnErrorListener(playService);
			nextMediaPlayer.setOnPreparedListener(playService);
			nextMediaPlayer.setOnBufferingUpdateListener(playService);
			nextMediaPlayer.setOnSeekCompleteListener(playService);
			nextMediaPlayer.setOnInfoListener(playService);
		}
	}

	/**
	 * Each run takes 100 ms off timefadeout and deviceVolume/70 off the gain, since
	 * CROSSFADING_START_DURATION is 7000. Example: deviceVolume 0.7 steps down by 0.01; from 7000
	 * ms the 70th run brings timefadeout to 0 and does not post again. It stops early if the
	 * current player is gone.
	 */
	private Runnable fadeoutRunnable = new Runnable() {
		public void run() {
			if (currentMediaPlayer!=null) {
				timefadeout = timefadeout - 100;
				if (volumefadeout >=0) {
					volumefadeout = volumefadeout - (deviceVolume / CROSSFADING_START_DURATION) * 100 ;
				}
				currentMediaPlayer.setVolume(volumefadeout, volumefadeout);
				if (timefadeout > 0)
					fadeoutHandler.postDelayed(fadeoutRunnable, 100);
			}
		}
	};

	/**
	 * The first step is posted before deviceVolume and volumefadeout are set, but a Handler built
	 * here runs its callbacks later on this thread's Looper, so both fields are assigned before
	 * the first step when called on that thread.
	 */
	private void fadeOut() {
		timefadeout = CROSSFADING_START_DURATION;
		fadeoutHandler = new Handler();
		fadeoutHandler.postDelayed(fadeoutRunnable, 100);
		deviceVolume = getDeviceVolume();
		volumefadeout = deviceVolume;
	}

	/**
	 * Elapsed time and gain of the next player's fade-in, reset by each fadeIn call.
	 */
	float timeFadeIn = 0;
	float volumeFadeIn = 0;
	int counter = 0;

	/**
	 * Raises the next player from gain 0 by deviceVolume/70 every 100 ms until deviceVolume, for
	 * up to 70 steps. With deviceVolume 0.5 each step adds about 0.00714. The loop ends early if
	 * the next player is gone or no longer playing. The local handler shadows the field and is the
	 * one the runnable reposts to.
	 */
	private void fadeIn() {
		timeFadeIn = 0;
		deviceVolume = getDeviceVolume();
		volumeFadeIn = 0;
		System.out.println(">> crossfading :  >> deviceVolume : " + deviceVolume);
		counter = 0;
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (nextMediaPlayer != null	&& nextMediaPlayer.isPlaying()) {
					timeFadeIn = timeFadeIn + 100;
					if (volumeFadeIn < deviceVolume) {
						volumeFadeIn += (deviceVolume / CROSSFADING_START_DURATION) * 100;
					}
					nextMediaPlayer.setVolume(volumeFadeIn, volumeFadeIn);
					
					if (timeFadeIn < CROSSFADING_START_DURATION) {
						handler.postDelayed(this, 100);
					}
				}
			}
		}, 100);

	}

	/**
	 * Maps the system music volume to the 0..1 gain that MediaPlayer.setVolume takes, e.g. index 9
	 * of a maximum 15 gives 0.6. The AudioManager is fetched from MainActivity on first use and
	 * then kept.
	 */
	public float getDeviceVolume() {
		if (audioManager == null) {
			audioManager = (AudioManager) MainActivity.getInstance().getSystemService(Context.AUDIO_SERVICE);
		}
		return (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {

	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		return false;
	}

	/**
	 * Returning false makes Android go on to call the OnCompletionListener, which here releases
	 * the player.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		return false;
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}
	
	
	// SONG COMPLETION METHODS

	private void startCrossFading() {

		// Fires when a current song exists, the position has reached its duration minus 8000 ms
		// and isEntered is still true. Example: for a 200000 ms song, the trigger is at 192000 ms.
		SongQueueController songQueueController = SongQueueController.getInstance();
		if (songQueueController.getCurrentPlayingSongDO()!=null && getCurrentPosition() >= ((MainActivity.getInstance().playerFragment.getIndependentSongDuration(songQueueController.getCurrentPlayingSongDO().getDuration())-(CROSSFADING_START_DURATION + 1000 ))) && isEntered()) {

			// Cleared before the next-song check, so if no next song is ready the attempt is not
			// retried for this song.
			setEntered(false);
			if (songQueueController != null && songQueueController.getNextSongToCrossFade() != null) {
				Logger.i(MainActivity.getInstance(),	"Crossfade ", " [MediaPlayerController] [startCrossFading] : " + Calendar.getInstance().getTime()
								+",  Song Id = " + songQueueController.getNextSongDoForCrossFade().getId() + " Song Name = "	+ songQueueController.getNextSongDoForCrossFade().getTitle()
								+" Start on per downloaded = "+songQueueController.getNextSongDoForCrossFade().getDownloadPercentage()+ " Song downloaded = "	+ songQueueController.getNextSongDoForCrossFade().isDownloaded());
				
				// Marks the crossfade as begun before the next player is built and prepared.
				isCrossFadingStarted = true;
				genrateNextMediaPlayer(songQueueController.getNextSongDoForCrossFade().getFilePath());

			} else {
				Logger.i(MainActivity.getInstance(), "No Crossfade>> ", " [MediaPlayerController] [startCrossFading] : " + Calendar.getInstance().getTime()
								+ ", Cross-fading can't start, next song isn't downloaded 20% !! ");
			}
		}
	}
	
	/**
	 * Builds a new player for the current song's file, prepares it synchronously, seeks to
	 * position and starts it, then swaps it in for the old one. LogMediaPosition uses it to reopen
	 * a partly downloaded file once playback nears the downloaded part. prepare() blocks the
	 * calling thread until the file is ready.
	 */
	public void playCompleteSong( myPlayService playService ,int position) {

			MediaPlayer mediaPlayer = new MediaPlayer();
			mediaPlayer.setOnCompletionListener(playService);
			mediaPlayer.setOnErrorListener(playService);
			mediaPlayer.setOnPreparedListener(playService);
			mediaPlayer.setOnBufferingUpdateListener(playService);
			mediaPlayer.setOnSeekCompleteListener(playService);
			mediaPlayer.setOnInfoListener(playService);

			try {
				// If any step below throws, currentMediaPlayer is left as it was and the new player is
				// released.
				mediaPlayer.setDataSource(SongQueueController.getInstance().getCurrentPlayingSongDO().getFilePath());
				// Recomputes the reload point from the file as downloaded now, before preparing
				// it.
				checkCurrentSongStatus(SongQueueController.getInstance().getCurrentPlayingSongDO());
				mediaPlayer.prepare();
				mediaPlayer.seekTo(position);
				
				if (!playerFragment.isProfusionDevice())
				mediaPlayer.start();

				// Stops both players of the shared instance, then releases the old current player
				// before the new one replaces it.
				getInstance().stop();
				destroyMediaPlayer();
				currentMediaPlayer = mediaPlayer;
			}

			catch (IllegalArgumentException e) {
				Logger.e(MainActivity.getInstance(), "Exception", " [MediaPlayerController] [playCompleteSong] : " + Calendar.getInstance().getTime() + ", " + e.getMessage());
				mediaPlayer.release();

			} catch (SecurityException e) {
				Logger.e(MainActivity.getInstance(), "Exception", " [MediaPlayerController] [playCompleteSong] : " + Calendar.getInstance().getTime() + ", " + e.getMessage());
				mediaPlayer.release();

			} catch (IllegalStateException e) {
				Logger.e(MainActivity.getInstance(), "Exception", " [MediaPlayerController] [playCompleteSong] : " + Calendar.getInstance().getTime() + ", " + e.getMessage());
				mediaPlayer.release();

			} catch (Exception e) {
				Logger.e(MainActivity.getInstance(), "Exception", " [MediaPlayerController] [playCompleteSong] : " + Calendar.getInstance().getTime() + ", " + e.getMessage());
				mediaPlayer.release();
			}

	}

	/**
	 * Works out from the downloaded share of a partly downloaded song when it has to be reloaded.
	 */
	public void checkCurrentSongStatus(SongQueueDO songQueueDO)
	{
			
		// Sets the reload point to the downloaded share of the song's duration minus 5000 ms.
		// Example: 3 MB of 6 MB and 240000 ms give 120000 - 5000 = 115000 ms. A fully downloaded
		// song leaves the flag false. Any exception is logged after both fields have already been
		// cleared.
		try{		
		needToUpdateSong = false;
		timeToUpdateInMillis = 0;
		
				
		if (!songQueueDO.isDownloaded()) {
			
			needToUpdateSong = true;
	
			// With a total size of 0, float division gives NaN when nothing is downloaded, which
			// casts to 0. Otherwise it gives Infinity, which casts to Long.MAX_VALUE.
			float downloadRatio = (float) songQueueDO.getDownloadedSize()/(float) songQueueDO.getTotalSize();
			timeToUpdateInMillis = (long) ((MainActivity.getInstance().playerFragment.getIndependentSongDuration(songQueueDO.getDuration()) * downloadRatio) - 5000);
			Logger.i(MainActivity.getInstance(), "Rivet", " [MediaPlayerController] [checkCurrentSongStatus] : " + Calendar.getInstance().getTime()
							+"timeToUpdateInMillis "	+ timeToUpdateInMillis + ",  SongName : " + songQueueDO.getTitle()+", Song Id : " +songQueueDO.getId());
		}
		}
		catch(Exception e) {
			Logger.e(MainActivity.getInstance(), "Exception", " [MediaPlayerController] [checkCurrentSongStatus] : " + Calendar.getInstance().getTime() + ", " + e.getMessage());
		}
		
	}

	/**
	 * Per tick while playing, in this order: store the position, reload the song if due, try the
	 * crossfade, maybe request the dummy next song, then broadcast the position.
	 */
	public void LogMediaPosition( myPlayService playService , Intent intent) {
		
		try {

			if (isPlaying()) {

				LocalModel.getInstance().setMediaPosition(getCurrentPosition());

				if (needToUpdateSong) {
					// playCompleteSong reruns checkCurrentSongStatus, which clears the flag or
					// moves the reload point further into the song.
					if (getCurrentPosition() > timeToUpdateInMillis) {
						System.out.println(">> crossfading MediaPlayerController.LogMediaPosition()");
						playCompleteSong(playService, getCurrentPosition());
					}
				}

				if (isEnableCrossFading()) {
					startCrossFading();
				}
				// The dummy next-song request is made only when LocalModel marks the user as from
				// the US.
				if (LocalModel.getInstance().isUserFromUS())
					{
					hitDummyNextSong();	
					}
				// The position in ms goes out as a string extra named counter.
				intent.putExtra("counter", String.valueOf(getCurrentPosition()));
				MainActivity.getInstance().sendBroadcast(intent);
			}
			// When isProfusionDevice() is true the position is broadcast even when not playing,
			// and a second broadcast follows if it was playing.
			if (playerFragment.isProfusionDevice())
			{
				intent.putExtra("counter", String.valueOf(getCurrentPosition()));
				MainActivity.getInstance().sendBroadcast(intent);
			}
		} catch (Exception e) {
			Logger.e(MainActivity.getInstance(), "Exception", " [MediaPlayerController] [LogMediaPosition] : " + Calendar.getInstance().getTime() + ", " + e.getMessage());
		}

	}
	
	/**
	 * Handles the end of the current song.
	 */
	public  void songCompletion(myPlayService playService) {

		try {

			LocalModel localModel = LocalModel.getInstance();

			// Promotes the next player only when crossfade is enabled and one exists; otherwise
			// playback ends and the service stops.
			if (isEnableCrossFading() && nextMediaPlayer != null) {

				System.out.println("rivet >> crossfading songCompletion");

				if (nextMediaPlayer != null) {
					// Puts the promoted player at full device volume immediately instead of
					// waiting for the fade-in to finish.
					nextMediaPlayer.setVolume(getDeviceVolume(), getDeviceVolume());
				}

				// fadeoutRunnable acts on whatever currentMediaPlayer holds, so it must be stopped
				// before the next player becomes current, or it would fade out the promoted song.
				cancelFadeOut();
				setListener(playService);

				setEntered(true);
				// The finished player is released, then the next player becomes current before the
				// next reference is cleared. releaseNextSong only nulls the field, so the promoted
				// player is not released.
				release();
				setCurrentMediaPlayer(getNextMediaPlayer());
				releaseNextSong();

				// Makes the crossfaded song the current song and refreshes title and artist
				// displays.
				resetCurrentSongLikeDislikeUIstate(playService);
				isCrossFadingStarted = false;
				
			} else {
				
				System.out.println("rivet >> MediaPlayerController.songCompletion() else");
				localModel.setSongBuffered(false);
				
				// Stops and releases the player, drops the reference, then stops the service and
				// marks the player as not running.
				stopMedia();
				release();
				destroyCurrentMediaPlayer();

				playService.stopSelf();

				localModel.setPlayerRunning(false);
				// A song that ended with no crossfade started re-arms the trigger for the next one.
				setEntered(true);

			}
		} catch (Exception e) {
			Logger.e(MainActivity.getInstance(), "Exception", " [MediaPlayerController] [songCompletion] : " + Calendar.getInstance().getTime() + ", " + e.getMessage());
		}

	}
	
	/**
	 * This method is used to update UI members with next crossfaded songDO value.
	 */
	private void resetCurrentSongLikeDislikeUIstate(myPlayService playService) {
		// Copies the crossfade song into the queue as the current playing song before refreshing
		// the displays.
		try {

			SongQueueController songQueueController = SongQueueController.getInstance();

			if (songQueueController != null && songQueueController.getNextSongDoForCrossFade() != null) {

				Logger.i(MainActivity.getInstance(), "Rivet", " [MediaPlayerController] [resetCurrentSongLikeDislikeUIstate] : " + Calendar.getInstance().getTime() + " crossfaded Song id : "
								+ songQueueController.getNextSongDoForCrossFade().getId() + "Song Title : " + songQueueController.getNextSongDoForCrossFade().getTitle());
				songQueueController.setCurrentPlayingSongDO(songQueueController.getNextSongDoForCrossFade());

			}

			checkForNotificationAndWidgetUpdate();
			System.out.println(">>inside MediaPlayerController.resetCurrentSongLikeDislikeUIstate()");

		} catch (Exception e) {
			Logger.e(MainActivity.getInstance(), "Exception", " [MediaPlayerController] [resetCurrentSongLikeDislikeUIstate] : " + Calendar.getInstance().getTime() + ", " + e.getMessage());
		}
	}

	/**
	 * Offline, it updates the notification and widget with the str_title prefix plus the song
	 * title, and the player fragment's labels. Online, only the player fragment's labels are
	 * reset.
	 */
	private void checkForNotificationAndWidgetUpdate() {
		try {

			if (!Utils.isNetworkAvailable(MainActivity.getInstance())) {
				if (SongQueueController.getInstance().getNextSongDoForCrossFade() != null) {
					String notificationTitle = MainActivity.getInstance().getString(R.string.str_title) + ": ";
					updateNotificationAndWidget(notificationTitle	+ SongQueueController.getInstance().getNextSongDoForCrossFade().getTitle(),
							SongQueueController.getInstance().getNextSongDoForCrossFade().getArtist_name(), false);
					LocalModel.getInstance().getPlayerFragment().resetAlbumTitleArtistName(SongQueueController.getInstance().getNextSongDoForCrossFade());
				}
			} else if (Utils.isNetworkAvailable(MainActivity.getInstance())) {
				if (SongQueueController.getInstance().getNextSongDoForCrossFade() != null) {
					String notificationTitle = MainActivity.getInstance().getString(R.string.str_title) + ": ";
					LocalModel.getInstance().getPlayerFragment().resetAlbumTitleArtistName(SongQueueController.getInstance().getNextSongDoForCrossFade());
				}
			}
		} catch (Exception e) {
			Logger.e(MainActivity.getInstance(), "Exception", " [MediaPlayerController] [checkForNotificationAndWidgetUpdate] : " + Calendar.getInstance().getTime() + ", " + e.getMessage());
		}
		
	}

	/**
	 * Sets the notification text, stores title and artist on the shared instance, then has the
	 * player fragment refresh the widget and notification.
	 */
	public void updateNotificationAndWidget(String notificationTitle, String artistName, boolean isSwitchToBeetl) {

		try {

			if (!isSwitchToBeetl) {
				MoodMixMediaController.getInstance().getMusicControlNotificationService().setNotification(notificationTitle);
			} else {
				MoodMixMediaController.getInstance().getMusicControlNotificationService().setNotification(notificationTitle);
			}

			MediaPlayerController.getInstance().setSongTitle(notificationTitle);
			MediaPlayerController.getInstance().setSongArtist(artistName);

			MainActivity.getInstance().playerFragment.updateAppWidgetAndNotification(false);
		} catch (Exception e) {
			Logger.e(MainActivity.getInstance(), "Exception", " [MediaPlayerController] [updateNotificationAndWidget] : " + Calendar.getInstance().getTime() + ", " + e.getMessage());
		}
	}

	/**
	 * Does nothing when fadeOut has never run.
	 */
	private void cancelFadeOut() {
		if (fadeoutHandler != null) {
			fadeoutHandler.removeCallbacks(fadeoutRunnable);
		}
	}
	
	/**
	 * Copies artist and title from the queue's current song; leaves both unchanged when there is
	 * none.
	 */
	public void updateValueOfArtistAndTitle() {
		
		if (SongQueueController.getInstance().getCurrentPlayingSongDO() !=null) {
		setSongArtist(SongQueueController.getInstance().getCurrentPlayingSongDO().getArtist_name());
		setSongTitle(SongQueueController.getInstance().getCurrentPlayingSongDO().getTitle());
		}
	}
	
	public String getSongTitle() {
		return songTitle;
	}

	public void setSongTitle(String songTitle) {
		this.songTitle = songTitle;
	}

	public String getSongArtist() {
		return songArtist;
	}

	public void setSongArtist(String songArtist) {
		this.songArtist = songArtist;
	}
	
	
	/**
	 * Once true, hitDummyNextSong does nothing; nothing in this class sets it back to false.
	 */
	private boolean isHitDummyNextSong = false;

	public boolean isHitDummyNextSong() {
		return isHitDummyNextSong;
	}

	public void setHitDummyNextSong(boolean isHitDummyNextSong) {
		this.isHitDummyNextSong = isHitDummyNextSong;
	}
	
	
	/**
	 * Runs once the position is within DUMMY_NEXT_SONG_HIT_DURATION of the end. Both branches set
	 * the flag, so the decision is made only once while the flag stays true.
	 */
	public void hitDummyNextSong() {
		
		try{
			
			SongQueueController songQueueController = SongQueueController.getInstance();
			
			if (songQueueController.getCurrentPlayingSongDO() != null && getCurrentPosition() >= ((MainActivity.getInstance().playerFragment.getIndependentSongDuration(songQueueController.getCurrentPlayingSongDO().getDuration()))-(DUMMY_NEXT_SONG_HIT_DURATION)) && !isHitDummyNextSong()) {
					// Requests only if there is no dummy next song yet or its next song has a
					// non-null album id, and MainActivity.nextSong is null or its album id is not
					// "Rivet Album".
					if ((songQueueController.getDummyNextSongDO() ==null || songQueueController.getDummyNextSongDO().getDummyNextSong().getNext_song().getAlbum_id()!=null)
							&& (MainActivity.nextSong == null || !"Rivet Album".equals(MainActivity.nextSong.getNext_song().getAlbum_id()))) {
		
			Logger.i(MainActivity.getInstance(),"Rivet", " [MediaPlayerController] [hitDummyNextSong] : " + Calendar.getInstance().getTime()
							+ " Request for dummy next song. ");
					setHitDummyNextSong(true);
					songQueueController.requestDummyNextSong();
			}
					else
					{
						Logger.i(MainActivity.getInstance(),"Rivet", " [MediaPlayerController] [hitDummyNextSong] : " + Calendar.getInstance().getTime()
								+ " Do not Request for dummy next song. ");
						setHitDummyNextSong(true);
					}
			} 
		
		
		
		}catch (Exception e) {
			
			e.printStackTrace();
		}
	}

}
