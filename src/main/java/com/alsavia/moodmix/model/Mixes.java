package com.alsavia.moodmix.model;

/**
 * A mix as returned by the server. It has the playlist's JSON keys, and it is a Playlist so that a
 * list of Mixes can stand in MainActivity.mMixesPlaylist.
 */
public class Mixes extends Playlist {
}
