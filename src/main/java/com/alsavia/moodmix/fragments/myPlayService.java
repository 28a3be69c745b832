/*
 * Plays queued songs in the background through the shared MediaPlayerController and keeps the
 * player screen, widget and notification in step with it. onCreate builds the buffering and seek
 * broadcast intents, creates the player, sets up audio focus and registers the headset, play/pause
 * and seek-bar receivers. Each onStartCommand re-arms the call listener and focus, then, when
 * nothing is playing, picks a news URL or the current queue file as the data source and prepares
 * it on a worker thread. onPrepared starts playback, and onCompletion and onError hand control
 * back to SongQueueController for the next song. Calls, headset unplugs, focus changes and
 * play/pause broadcasts all go through playMedia and pauseMedia, which share state with the
 * PlayerFragment held by LocalModel.
 */
package com.alsavia.moodmix.fragments;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.minodor.moodmix.widget.MediaAppWidgetProvider;
import com.alsavia.moodmix.MainActivity;
import com.alsavia.moodmix.R;
import com.alsavia.moodmix.Utils;
import com.alsavia.moodmix.app.MixApplication;
import com.alsavia.moodmix.controller.MediaPlayerController;
import com.alsavia.moodmix.model.LocalModel;
import com.alsavia.moodmix.model.Song;
import com.alsavia.moodmix.model.SongQueueDO;
import com.alsavia.moodmix.services.AudioFocusHelper;
import com.alsavia.moodmix.services.MoodMixMediaController;
import com.alsavia.moodmix.services.MusicFocusable;
import com.alsavia.moodmix.songqueue.SongQueueController;
import com.alsavia.moodmix.utility.Logger;

import java.util.Calendar;

/**
 * Implements the MediaPlayer callbacks and MusicFocusable, so AudioFocusHelper, which is given
 * this instance, can call onGainedAudioFocus and onLostAudioFocus.
 */
public class myPlayService extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnBufferingUpdateListener, MusicFocusable {

    /**
     * PLAYSTATE_CHANGED is the change type passed to the widget provider's notifyChange after each
     * play or pause.
     */
    public static final String CMDNAME = "command",
            META_CHANGED = "com.android.music.metachanged",
            PLAYSTATE_CHANGED = "com.android.music.playstatechanged";
    /**
     * seekIntent is built with this action and handed to LogMediaPosition on every tick of the
     * one-second update loop.
     */
    public static final String BROADCAST_ACTION = "com.glowingpigs.tutorialstreamaudiopart1b.seekprogress";
    /**
     * bufferIntent uses this action, and its "buffering" extra carries the state: "1" while
     * preparing, "0" once prepared, "2" when the service is destroyed.
     */
    public static final String BROADCAST_BUFFER = "com.glowingpigs.tutorialstreamaudiopart1b.broadcastbuffer";
    private static final String TAG = "TELSERVICE";
    public static final String TOGGLEPAUSE_ACTION = "com.android.music.musicservicecommand.togglepause",
            PAUSE_ACTION = "com.android.music.musicservicecommand.pause",
            NEXT_ACTION = "com.android.music.musicservicecommand.next";
    public static final String SERVICECMD = "com.alsavia.moodmix.fragments.musicservicecommand";
    private static int songEnded;
    public MediaPlayer mediaPlayer;
    private PhoneStateListener phoneStateListener;
    public TelephonyManager telephonyManager;
    /**
     * True after a call paused playback, or after the first prepared song was held back. On call
     * idle, playback resumes only while this and isPlayingSong are both true.
     */
    private boolean isPausedInCall = false;
    /**
     * Each run marks the player as running, passes seekIntent to the controller for the position
     * report, then reposts itself a second later. The loop ends only through removeCallbacks.
     */
    private Runnable sendUpdatesToUI = new Runnable() {
        public void run() {
            LocalModel.getInstance().setPlayerRunning(true);
            mediaPlayerController.LogMediaPosition(myPlayService.this, seekIntent);
            handler.postDelayed(this, 1000); // 1 seconds
        }
    };
    /**
     * Created during field initialisation, so it binds to the looper of the thread that builds the
     * service, and sendUpdatesToUI runs on that thread.
     */
    private final Handler handler = new Handler();
    private static final String URL_STRING = "https://tracks.example/tracks/track.mp3?AWSAccessKeyId=YOUR_ACCESS_KEY_ID&Signature=YOUR_SIGNATURE&Expires=0";
    /**
     * Starts at 1 and is set to 1 again when a headset is plugged in. The headset receiver calls
     * headsetDisconnected only when this is 0.
     */
    private int headsetSwitch = 1;
    private static final int NOTIFICATION_ID = 1;
    private String sntAudioLink;
    String sntSeekPos;
    int intSeekPos;
    int mediaPosition;
    Intent bufferIntent;
    Intent seekIntent;
    AudioManager audioManager;
    AudioFocusHelper mAudioFocusHelper = null;
    /**
     * Set true up front below Lollipop, where no helper exists. From Lollipop on it becomes true
     * only when a focus request succeeds and false only when abandoning succeeds.
     */
    boolean isAudioFocused = false;

    private MediaAppWidgetProvider mAppWidgetProvider = MediaAppWidgetProvider.getInstance();

    private String songTitle = null, songArtist = null;

    private MediaPlayerController mediaPlayerController = MediaPlayerController.getInstance();

    private boolean isPlayingSong = false;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public void onCreate() {
        // All setup shares one try block, so an exception at any step skips every later step,
        // including registering the receivers.
        try {
            bufferIntent = new Intent(BROADCAST_BUFFER);
            seekIntent = new Intent(BROADCAST_ACTION);
            createMediaPlayer();

            // The focus helper exists only from Lollipop on. On older systems tryToGetAudioFocus
            // and giveUpAudioFocus do nothing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mAudioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
            } else {
                isAudioFocused = true;
            }

            // Headset plug events, play/pause requests from PlayerFragment and seek-bar positions
            // each get their own receiver. onDestroy unregisters all three.
            registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            registerReceiver(myplaypauseReceiver, new IntentFilter(PlayerFragment.PLAY_BROADCAST_ACTION));
            registerReceiver(broadcastReceiver, new IntentFilter("com.glowingpigs.tutorialstreamaudiopart1b.sendseekbar"));

        } catch (Exception ex) {
            Logger.e(MainActivity.getInstance(), "Exception", " [myPlayService] [onCreate] : " + Calendar.getInstance().getTime() + ", " + ex.getMessage());
        }
    }

    /**
     * Passes the service as context. onError and the prepare failure path call destroyMediaPlayer
     * and then this to rebuild the player before moving on.
     */
    public void createMediaPlayer() {
        mediaPlayerController.createMediaPlayer(myPlayService.this);
    }

    public void destroyMediaPlayer() {
        mediaPlayerController.destroyMediaPlayer();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            System.out.println(">> crossfading myPlayService.onStartCommand()");
            // Registers this instance so code holding MoodMixMediaController can reach it through
            // getMyPlayService, as playMedia and pauseMedia do for the widget.
            MoodMixMediaController.getInstance().setMyPlayService(this);

            // The manager is only set here, and playMedia reads its call state, so playMedia
            // relies on a start command having run first.
            telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            Log.v(TAG, "Starting listener");

            // While ringing or off hook, whether music was playing is recorded, then playback is
            // paused. When the call ends, playback resumes only if it was playing before the call.
            // isPlayingSong is only ever set here, never cleared, so a ringing event followed by
            // an off-hook event, when the player is already paused, still resumes afterwards.
            // The listener of an earlier start command is removed first, so only one listens.
            if (phoneStateListener != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
            phoneStateListener = new PhoneStateListener() {
                public void onCallStateChanged(int state, String incomingNumber) {
                    Log.v(TAG, "Starting CallStateChange");
                    switch (state) {
                        case TelephonyManager.CALL_STATE_RINGING:
                        case TelephonyManager.CALL_STATE_OFFHOOK:
                            if (mediaPlayerController.isPlaying()) {
                                isPlayingSong = true;
                            }
                            pauseMedia();
                            isPausedInCall = true;
                            break;
                        case TelephonyManager.CALL_STATE_IDLE:
                            if (isPausedInCall) {
                                if (isPlayingSong) {
                                    playMedia();
                                    isPausedInCall = false;
                                    isPlayingSong = false;
                                } else {
                                    pauseMedia();
                                    isPausedInCall = true;
                                }
                            }
                            break;
                    }

                }
            };
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            tryToGetAudioFocus();
            PlayerFragment playerFragment = getPlayerFragment(LocalModel.getInstance());
            SongQueueController songQueueController = SongQueueController.getInstance();

            // Without a network the news mode is switched off, so the data source chosen below is
            // the queued file path, not a news URL.
            if (!Utils.isNetworkAvailable(getApplicationContext())) {
                songQueueController.setRivetNewsPlays(false);
            }

            /// display progress animation
            try {
                // Progress bar problems are logged and swallowed here, so they don't stop the song
                // from loading.
                if (playerFragment.mProgressBar != null) {
                    playerFragment.mProgressBar.refreshDrawableState();
                }
                if (!playerFragment.isProgressAnimationRunning) {
                    playerFragment.startSongProgressPreparingAnimation();
                }
            } catch (Exception ex) {
                Logger.e(MainActivity.getInstance(), "Exception", " [myPlayService] [onStartCommand] [mprogressbar] : " + Calendar.getInstance().getTime() + ", " + ex.getMessage());
            }

            // A start command that arrives during playback leaves the current song alone and only
            // renews listeners and the timer.
            if (!mediaPlayerController.isPlaying()) {
                try {
                    mediaPlayerController.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayerController.updateValueOfArtistAndTitle();

                    // Fetched once, for the log below and the 403 check. The data source call
                    // further down reads getCurrentPlayingSongDO again.
                    SongQueueDO currentSongQueueDO = songQueueController.getCurrentPlayingSongDO();

                    // The two branches only log details of what is about to be loaded: the news
                    // song while news plays, otherwise the queue entry's path and download state.
                    if (songQueueController != null && songQueueController.isRivetNewsPlays()) {
                        Song newsSong = MainActivity.nextSong.getNext_song();
                        Logger.i(MainActivity.getInstance(), "setDataSource", " [myPlayService] [onStartCommand] : " + Calendar.getInstance().getTime() + ",  Song id : " + newsSong.getId()
                                + ", title : " + newsSong.getTitle() + ", album : " + newsSong.getAlbum_name() + ", artist : " + newsSong.getArtist_name() + ", will rivet news play : " + songQueueController.isRivetNewsPlays());
                    } else if (songQueueController != null && currentSongQueueDO != null) {
                        Logger.i(MainActivity.getInstance(), "setDataSource", " [myPlayService] [onStartCommand] : " + Calendar.getInstance().getTime()
                                + ",  File path : " + currentSongQueueDO.getFilePath() + ", download percent : " + currentSongQueueDO.getDownloadPercentage() + ", downloaded : "
                                + currentSongQueueDO.isDownloaded() + ", Error Code : " + currentSongQueueDO.getErrorCode() + ", will rivet news play : " + songQueueController.isRivetNewsPlays());
                    }
                    try {
                        /// reset Player position and duration  of song
                        if (playerFragment != null) {
                            playerFragment.stateFadeAnimation = 1;
                            if (playerFragment.mPosition != 0)
                                playerFragment.mPosition = 0;
                            String notificationTitle = null;

                            // A next song from the "Rivet Album" resets the fragment with null
                            // instead of a queue entry. Every other case resets it with the
                            // current queue song.
                            if (MainActivity.nextSong != null && MainActivity.nextSong.getNext_song().getAlbum_id().equals("Rivet Album")) {
                                notificationTitle = MainActivity.getInstance().getString(R.string.str_title) + ": ";
                                playerFragment.resetAlbumTitleArtistName(null);
                            } else {
                                playerFragment.resetAlbumTitleArtistName(SongQueueController.getInstance().getCurrentPlayingSongDO());
                            }
                        }
                    } catch (Exception ex) {
                        Logger.e(MainActivity.getInstance(), "Exception", " [myPlayService] [onStartCommand1] : " + Calendar.getInstance().getTime() + ", " + ex.getMessage());
                    }

                    // http 403 error: skip to the next song

                    if (currentSongQueueDO != null && currentSongQueueDO.getErrorCode() == 403) {

                        // Returns before prepare and before setupHandler, so no buffering
                        // broadcast is sent and the one-second timer isn't renewed for the skipped
                        // song.
                        songQueueController.requestNextSong(false, false, false);
                        return START_STICKY;

                    } else {

                        // In news mode the next song's custom URL is played. Otherwise the current
                        // queue entry's file path is used, and its status is passed to
                        // checkCurrentSongStatus.
                        if (songQueueController.isRivetNewsPlays()) {
                            Song nextSong = MainActivity.nextSong.getNext_song();
                            mediaPlayerController.setDataSource(nextSong.getCustom_url());
                        } else {
                            mediaPlayerController.setDataSource(SongQueueController.getInstance().getCurrentPlayingSongDO().getFilePath());
                            mediaPlayerController.checkCurrentSongStatus(SongQueueController.getInstance().getCurrentPlayingSongDO());
                        }
                        // Sends buffering "1" before preparing. onPrepared later sends "0", and
                        // the UI pairs the two.
                        sendBufferingBroadcast();
                        // Preparing runs on a new thread so the start command returns at once, and
                        // onPrepared carries on from there. An IllegalStateException only requests
                        // the next song. Any other exception also marks the song unbuffered and
                        // rebuilds the player first.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    mediaPlayerController.prepareAsync();
                                } catch (IllegalStateException ise) {
                                    LocalModel.getInstance().getPlayerFragment().requestNextSong(false, false);
                                    Logger.e(MainActivity.getInstance(), "Exception", " [myPlayService] [onStartCommand2] [IllegalStateException] : " + Calendar.getInstance().getTime() + ", " + ise.getMessage());
                                } catch (Exception ex) {
                                    LocalModel.getInstance().setSongBuffered(false);
                                    destroyMediaPlayer();
                                    createMediaPlayer();
                                    LocalModel.getInstance().getPlayerFragment().requestNextSong(false, false);
                                    Logger.e(MainActivity.getInstance(), "Exception", " [myPlayService] [onStartCommand2] [IOException] : " + Calendar.getInstance().getTime() + ", " + ex.getMessage());
                                }
                            }
                        }).start();
                    }
                } catch (Exception ex) {
                    Logger.e(MainActivity.getInstance(), "Exception", " [myPlayService] [onStartCommand2] : " + Calendar.getInstance().getTime() + ", " + ex.getMessage());
                }
            }
            // Restarts the one-second position loop, also when the player was already playing.
            setupHandler();
        } catch (Exception ex) {
            Logger.e(MainActivity.getInstance(), "Exception", " [myPlayService] [onStartCommand] [Exception] : " + Calendar.getInstance().getTime() + ", " + ex.getMessage());
        }

        // START_STICKY asks the system to recreate the service after it is killed for memory.
        return START_STICKY;
    }

    /**
     * Removing before posting keeps at most one pending update. Two calls half a second apart
     * still give one tick per second, timed from the second call.
     */
    private void setupHandler() {
        handler.removeCallbacks(sendUpdatesToUI);
        handler.postDelayed(sendUpdatesToUI, 1000); // 1 second
    }

    /**
     * Receives the seek-bar action registered in onCreate and passes the intent to updateSeekPos.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateSeekPos(intent);
        }
    };

    public void updateSeekPos(Intent intent) {
        // A missing "seekpos" extra counts as 0. When the player isn't playing the request is
        // dropped, so seeking while paused has no effect.
        int seekPos = intent.getIntExtra("seekpos", 0);
        if (mediaPlayerController.isPlaying()) {
            // UI position updates stop during the seek and restart a second after it.
            handler.removeCallbacks(sendUpdatesToUI);
            mediaPlayerController.seekTo(seekPos);
            setupHandler();
        }
    }

    /**
     * ACTION_HEADSET_PLUG is a sticky broadcast, so registering delivers the current state at
     * once. A plugged headset turns state 1 into connected, and a later state 0 pauses playback
     * and resets the play button. A state 0 while not connected is ignored, since headsetConnected
     * starts false.
     */
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {

        private boolean headsetConnected = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                if (headsetConnected && intent.getIntExtra("state", 0) == 0) {
                    headsetConnected = false;
                    LocalModel.getInstance().getPlayerFragment().mPlayButton.setBackgroundResource(R.drawable.play);
                    LocalModel.getInstance().getPlayerFragment().setIsPlaying(false);
                    pauseMedia();

                } else if (!headsetConnected && intent.getIntExtra("state", 0) == 1) {
                    headsetConnected = true;
                    headsetSwitch = 1;
                }
            }

            if (headsetSwitch == 0) {
                headsetDisconnected();
            }
        }

    };

    /**
     * Acts only on the "myaction" extra: "play" calls playMedia and "pause" calls pauseMedia.
     * Focus is requested afterwards for any value, including unknown ones.
     */
    private BroadcastReceiver myplaypauseReceiver = new BroadcastReceiver() {

        private boolean headsetConnected = false;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("myaction")) {
                if (intent.getStringExtra("myaction").equals("play")) {
                    playMedia();
                } else if (intent.getStringExtra("myaction").equals("pause")) {
                    pauseMedia();
                }
                tryToGetAudioFocus();
            }

        }

    };

    private void headsetDisconnected() {
        // stop playback
        if (mediaPlayerController != null) {
            // stopMedia is the controller's stop. Unlike pauseMedia, it doesn't update the
            // fragment, widget or notification.
            mediaPlayerController.stopMedia();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (mediaPlayerController != null) {
                if (mediaPlayerController.isPlaying()) mediaPlayerController.stop();
                mediaPlayerController.reset();
                mediaPlayerController.release();
                mediaPlayerController.destroyMediaPlayer();
                mediaPlayerController.destroyNextMediaPlayer();
            }

            if (phoneStateListener != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }

            giveUpAudioFocus();

            unregisterReceiver(headsetReceiver);
            unregisterReceiver(broadcastReceiver);
            unregisterReceiver(myplaypauseReceiver);
            handler.removeCallbacks(sendUpdatesToUI);
            resetButtonPlayStopBroadcast();

        } catch (IllegalStateException ise) {
            Logger.e(MainActivity.getInstance(), "Exception", " [myPlayService] [onDestroy] : " + Calendar.getInstance().getTime() + ", " + ise.getMessage());
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    /**
     * The three buffering senders reuse one bufferIntent and only overwrite its "buffering" extra,
     * so each broadcast carries just the latest state.
     */
    private void sendBufferingBroadcast() {
        bufferIntent.putExtra("buffering", "1");
        sendBroadcast(bufferIntent);
    }

    private void sendBufferCompleteBroadcast() {

        bufferIntent.putExtra("buffering", "0");
        sendBroadcast(bufferIntent);

    }

    private void resetButtonPlayStopBroadcast() {

        bufferIntent.putExtra("buffering", "2");
        sendBroadcast(bufferIntent);

    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        // Only logs the current song, and the update loop is restarted by updateSeekPos, not here.
        createLogger("onSeekComplete");
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returning false tells MediaPlayer the info event wasn't handled.
        return false;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        try {
            SongQueueController songQueueController = SongQueueController.getInstance();
            if (songQueueController.isRivetNewsPlays()) {
                songQueueController.setRivetNewsPlays(false);
                songQueueController.setDummyNextSongDO(null);
            }

            if (MainActivity.nextSong != null && MainActivity.nextSong.getNext_song() != null) {
                Logger.e(MainActivity.getInstance(), "PlayerState MediaError", " [myPlayService] [OnError] : " + Calendar.getInstance().getTime() + ", MediaPlayer Error id : " + what + ", SongName : " + MainActivity.nextSong.getNext_song().getTitle() + ", Song Id : " + MainActivity.nextSong.getNext_song().getId() + ", Silence_Schedule : " + LocalModel.getInstance().getSilenceSchedule() + ",  PlayMode Manual: " + MixApplication.manual);
            }
            LocalModel.getInstance().setSongBuffered(false);
            destroyMediaPlayer();
            createMediaPlayer();
            LocalModel.getInstance().setPlayerRunning(false);
            LocalModel.getInstance().getPlayerFragment().disableLikeDislikeButton(true);
            songQueueController.requestNextSong(false, false, false);
            // Only server-died and not-valid-for-progressive-playback show a toast with the extra
            // code. Unknown errors and any other code pass silently.
            switch (what) {
                case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
                    Toast.makeText(this, "MEDIA ERROR SERVER DIED " + extra, Toast.LENGTH_SHORT).show();
                    break;
                case MediaPlayer.MEDIA_ERROR_UNKNOWN:
                    break;
                case MediaPlayer.MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK:
                    Toast.makeText(this, "MEDIA ERROR NOT VALID FOR PROGRESSIVE PLAYBACK " + extra, Toast.LENGTH_SHORT).show();
                    break;
            }
            giveUpAudioFocus();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        LocalModel localModel = LocalModel.getInstance();
        PlayerFragment playerFragment = getPlayerFragment(localModel);

        createLogger("OnPrepared");
        tryToGetAudioFocus();

        sendBufferCompleteBroadcast();
        LocalModel.getInstance().setSongBuffered(true);
        playerFragment.stopSongPreparingProgressAnimation();
        localModel.setShowPleaseWait(false);
        if (localModel.isFirstTimePlay()) {  // if local player is shown at the start of application.
            isPausedInCall = true;
        } else if (playerFragment.isPlaying) {
            playMedia();
        }
    }

    public void setArtistAndTitleName() {


    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            LocalModel localModel = LocalModel.getInstance();
            PlayerFragment playerFragment = getPlayerFragment(localModel);

            createLogger("OnCompletion");
            playerFragment.disableLikeDislikeButton(true);
            if (localModel.getSilenceSchedule().equalsIgnoreCase("true") && !MixApplication.manual) {
                stopSelf();
                localModel.setSongBuffered(false);
                localModel.setPlayerRunning(false);
                playerFragment.resetEachUIState();
                playerFragment.checkForSilenceScheduleStatus();
            } else {

                if (SongQueueController.getInstance().getNextSongDoForCrossFade() != null) {
                    MainActivity.getInstance().playerFragment.resetSongProgressVariables();
                }

                SongQueueController.getInstance().notifySongFinished(true);
            }
            mediaPlayerController.setHitDummyNextSong(false);
            mediaPlayerController.songCompletion(myPlayService.this);
        }catch (Exception ex){
            Logger.e(MainActivity.getInstance(), "Exception", " [myPlayService] [onCompletion] : " + Calendar.getInstance().getTime() + ", " + ex.getMessage());
        }
    }

    /**
     * Returns without doing anything when no PlayerFragment exists. Otherwise it sets the
     * notification and lock-screen states to 1 even if already playing, and starts only when not
     * playing and no call is active. On a profusion device start is skipped here, but the widget
     * and notification are still updated.
     */
    public void playMedia() {

        PlayerFragment playerFragment = getPlayerFragment(LocalModel.getInstance());
        if (playerFragment == null) return;

        playerFragment.notificationPlayerState = 1;
        playerFragment.lockScreenPlayerState = 1;
        if (!mediaPlayerController.isPlaying() && telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            if (!playerFragment.isProfusionDevice()) {
                playerFragment.mPlayButton.setBackgroundResource(R.drawable.pause);
                mediaPlayerController.start();
            }

            createLogger("PlayMedia");
            try {
                MediaAppWidgetProvider.getInstance().notifyChange(MoodMixMediaController.getInstance().getMyPlayService(), PLAYSTATE_CHANGED);

                MoodMixMediaController.getInstance().getMusicControlNotificationService().setNotification(LocalModel.getInstance().getPlayerFragment().TEXTS[0]);

                playerFragment.updateAppWidgetAndNotification(true);
                playerFragment.disableLikeDislikeButton(false);
            } catch (Exception e) {
                Logger.e(MainActivity.getInstance(), "Exception", " [myPlayService] [playMedia] : " + Calendar.getInstance().getTime() + ", " + e.getMessage());
            }

            playerFragment.isSongPlaying = true;
            if (playerFragment.progressDialog != null)
                playerFragment.progressDialog.cancel();
            mAppWidgetProvider.notifyChange(this, PLAYSTATE_CHANGED);
        }
    }

    /**
     * Prefers the next song held by MainActivity and falls back to the fragment's current song.
     * Any Exception while logging is printed, not thrown, so it never reaches the caller.
     */
    public void createLogger(String methodName) {
        try {
            if (MainActivity.nextSong != null && MainActivity.nextSong.getNext_song() != null) {
                Logger.i(MainActivity.getInstance(), "Player State", " [myPlayService][" + methodName + "] : " + Calendar.getInstance().getTime() + ", SongName : " + MainActivity.nextSong.getNext_song().getTitle() + ", Song Id : " + MainActivity.nextSong.getNext_song().getId() + ", Silence_Schedule : " + LocalModel.getInstance().getSilenceSchedule() + ",  PlayMode Manual: " + MixApplication.manual);
            } else if (LocalModel.getInstance().getPlayerFragment().currentSong != null) {

                Logger.i(MainActivity.getInstance(), "Player State", " [myPlayService][" + methodName + "] : " + Calendar.getInstance().getTime() + ", SongName : " + LocalModel.getInstance().getPlayerFragment().currentSong.getTitle() + ", Song Id : " + LocalModel.getInstance().getPlayerFragment().currentSong.getId() + ", Silence_Schedule : " + LocalModel.getInstance().getSilenceSchedule() + ",  PlayMode Manual: " + MixApplication.manual);
            }
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    /**
     * Pauses only if playing, but always sets the notification and lock-screen states to 0 and
     * refreshes the notification and widget. Callers such as the call-idle branch can therefore
     * use it just to bring the UI in line. A null fragment ends in the outer catch and is logged.
     */
    public void pauseMedia() {

        PlayerFragment playerFragment = getPlayerFragment(LocalModel.getInstance());

        try {
            if (mediaPlayerController.isPlaying()) {
                mediaPlayerController.pause();
                createLogger("PauseMedia");
            }
            playerFragment.notificationPlayerState = 0;
            playerFragment.lockScreenPlayerState = 0;

            try {

                MoodMixMediaController.getInstance().getMusicControlNotificationService().setNotification(LocalModel.getInstance().getPlayerFragment().TEXTS[0]);

                MediaAppWidgetProvider.getInstance().notifyChange(MoodMixMediaController.getInstance().getMyPlayService(), PLAYSTATE_CHANGED);
                playerFragment.updateAppWidgetAndNotification(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mAppWidgetProvider.notifyChange(this, PLAYSTATE_CHANGED);
        } catch (Exception e) {
            Logger.e(MainActivity.getInstance(), "Exception", " [myPlayService] [pauseMedia] : " + Calendar.getInstance().getTime() + ", " + e.getMessage());
        }
    }

    @Override
    public void onGainedAudioFocus() {
        LocalModel localModel = LocalModel.getInstance();
        PlayerFragment playerFragment = getPlayerFragment(localModel);

        if (playerFragment != null && playerFragment.isPlaying) {
            mediaPlayerController.setVolume(1.0f, 1.0f);
        } else if (playerFragment != null && !playerFragment.isPlaying && !isDuck && !localModel.isPlayerRunning()) {
            playMedia();
            playerFragment.setIsPlaying(true);
        }

        try {
            mediaPlayerController.setVolume(1.0f, 1.0f);
        } catch (Exception e) {
            Logger.e(MainActivity.getInstance(), "Exception", " [myPlayService] [onGainedAudioFocus] : " + Calendar.getInstance().getTime() + ", " + e.getMessage());
        }
    }

    @Override
    public void onLostAudioFocus(boolean canDuck) {
        LocalModel localModel = LocalModel.getInstance();
        PlayerFragment playerFragment = getPlayerFragment(localModel);

        isDuck = canDuck;
        if (canDuck) {
            mediaPlayerController.setVolume(0.0f, 0.0f);
        } else if (playerFragment.isPlaying && localModel.isPlayerRunning()) {
            playerFragment.mPlayButton.setBackgroundResource(R.drawable.play);
            playerFragment.setIsPlaying(false);
            pauseMedia();
        }


    }

    /**
     * Records the canDuck value of the last focus loss. While it is true, regaining focus restores
     * volume but never starts playback on its own.
     */
    private boolean isDuck = false;

    void tryToGetAudioFocus() {
        // A failed request leaves isAudioFocused unchanged instead of clearing it.
        if (null != mAudioFocusHelper && mAudioFocusHelper.requestFocus())
            isAudioFocused = true;
    }

    void giveUpAudioFocus() {
        if (null != mAudioFocusHelper && mAudioFocusHelper.abandonFocus())
            isAudioFocused = false;
    }

    /**
     * Returns null when the model or its fragment is missing. After the check it reads the
     * fragment from LocalModel.getInstance(), not from the argument.
     */
    public PlayerFragment getPlayerFragment(LocalModel localModel) {

        PlayerFragment playerFragment = null;
        if (localModel != null && localModel.getPlayerFragment() != null)
            playerFragment = LocalModel.getInstance().getPlayerFragment();

        return playerFragment;
    }
}
