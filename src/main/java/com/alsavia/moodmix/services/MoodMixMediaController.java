/*
 * A lazily created singleton that links the volume SeekBar and the AudioManager to the media
 * players. Volume keys move the bar by one step. Mute saves the music stream volume and zeroes the
 * bar, and unmute puts the saved value back. setMediaPlayerVolume reads the device volume from
 * MediaPlayerController and applies it to both channels of the play service's player and of the
 * controller's current player. setAudioManager and setVolumeControl must be called before mute or
 * unmute, because those methods dereference both fields without checks.
 */
package com.alsavia.moodmix.services;

import android.media.AudioManager;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.alsavia.moodmix.controller.MediaPlayerController;
import com.alsavia.moodmix.fragments.MusicControlNotificationService;
import com.alsavia.moodmix.fragments.myPlayService;

public class MoodMixMediaController {
    AudioManager audioManager;
    public SeekBar volumeControl;
    private static MoodMixMediaController instance;
    /**
     * Stream volume saved by the last mute; unmute restores it and then resets it to 0, so
     * unmuting without a prior mute sets the bar to 0.
     */
    int volumeStatus = 0;

    public MusicControlNotificationService getMusicControlNotificationService() {
        return musicControlNotificationService;
    }

    public void setMusicControlNotificationService(MusicControlNotificationService musicControlNotificationService) {
        this.musicControlNotificationService = musicControlNotificationService;
    }

    MusicControlNotificationService musicControlNotificationService;

    public myPlayService getMyPlayService() {
        return myPlayService;
    }

    public void setMyPlayService(myPlayService myPlayService) {
        this.myPlayService = myPlayService;
    }

    myPlayService myPlayService;

    private MoodMixMediaController() {

    }

    public void setAudioManager(AudioManager audioManager) {
        this.audioManager = audioManager;
    }

    public void setVolumeControl(SeekBar volumeControl) {
        this.volumeControl = volumeControl;
    }

    /**
     * Creates the instance on first call and returns the same object until destroy clears it.
     */
    public static MoodMixMediaController getInstance() {
        if(instance == null) {
            instance = new MoodMixMediaController();
        }
        return instance;
    }

    /**
     * Returns true, consuming the event, only for the two volume keys when a bar is set. SeekBar
     * clamps progress to its range, so pressing down at 0 stays at 0.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(volumeControl != null) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                int progress = volumeControl.getProgress();
                volumeControl.setProgress(progress - 1);
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                int progress = volumeControl.getProgress();
                volumeControl.setProgress(progress + 1);
                return true;
            }
            // Reached only for keys other than the two volume keys, because both volume branches
            // return first.
            setMediaPlayerVolume();
        }
        return false;
    }

    public void setProgressThumbMute() {
        // Read before the bar is zeroed so unmute can restore it; for example, stream volume 7
        // gives bar 0 now and bar 7 after unmute.
        volumeStatus = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        volumeControl.setProgress(0);
        setMediaPlayerVolume();
    }

    public void setProgressThumbUnmute() {
        volumeControl.setProgress(volumeStatus);
        volumeStatus = 0;
        setMediaPlayerVolume();
    }


    /**
     * After this the next getInstance builds a fresh object with every reference null; callers
     * still holding the old object keep using it.
     */
    public void destroy() {
        if(instance != null) {
            instance = null;
        }
    }

    public void setMediaPlayerVolume() {
        // One catch covers both players, so an exception while setting the first player skips the
        // second.
        try {
            if(getMyPlayService() != null &&  getMyPlayService().mediaPlayer != null) {
                float volume = MediaPlayerController.getInstance().getDeviceVolume();
                System.out.println(">> robin >> MoodMixMediaController.setMediaPlayerVolume() " + volume);
                getMyPlayService().mediaPlayer.setVolume(volume, volume);
            }
            MediaPlayerController mediaPlayerController = MediaPlayerController.getInstance();
            if(mediaPlayerController != null && mediaPlayerController.getCurrentMediaPlayer() != null) {
                float volume = MediaPlayerController.getInstance().getDeviceVolume();
                System.out.println(">> robin >> MoodMixMediaController.setMediaPlayerVolume() " + volume);
                mediaPlayerController.getCurrentMediaPlayer().setVolume(volume, volume);
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
}
