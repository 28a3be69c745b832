package com.alsavia.moodmix.model;

import java.util.ArrayList;

/**
 * Gson model of the next-song reply: the song to play, the player's current playlist and its
 * song history.
 */
public class NextSongs {

    CurrentPlaylist current_playlist;
    Song next_song;
    ArrayList<Song> songs;
    /**
     * "true" or "false". Callers call equalsIgnoreCase on it, so the reply must hold it.
     */
    String silence_scheduled;
    boolean manual;

    public CurrentPlaylist getCurrent_playlist() {
        return current_playlist;
    }

    public Song getNext_song() {
        return next_song;
    }

    public ArrayList<Song> getSongs() {
        return songs;
    }

    public String getSilence_scheduled() {
        return silence_scheduled;
    }

    public boolean isManual() {
        return manual;
    }
}
