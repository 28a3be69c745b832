package com.alsavia.moodmix.model;

/**
 * Gson model of a Profusion device's status: its volume, play state, song and playlist.
 */
public class ProfusionFile {

    /**
     * Percent, 0 to 100.
     */
    int volume;
    /**
     * "playing" or "stopped".
     */
    String state;
    Song song;
    CurrentPlaylist current_playlist;

    public int getVolume() {
        return volume;
    }

    public String getState() {
        return state;
    }

    public Song getSong() {
        return song;
    }

    public CurrentPlaylist getCurrent_playlist() {
        return current_playlist;
    }
}
