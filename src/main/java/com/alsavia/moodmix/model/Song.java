package com.alsavia.moodmix.model;

import java.io.Serializable;

/**
 * Gson model of one song. Field names are the JSON keys. Serializable so that PlayerType can
 * parcel its song list.
 */
public class Song implements Serializable {

    long id;
    String title;
    String album_name;
    String artist_name;
    /**
     * Seconds.
     */
    int duration;
    /**
     * The audio file's URL.
     */
    String custom_url;
    String cover_art;
    String genre;
    /**
     * "like", "dislike" or "neutral".
     */
    String rating;
    /**
     * Both ids are null for a Rivet news item; SongQueueController then sets them to "Rivet
     * Album" and "Rivet Artist".
     */
    String album_id;
    String artist_id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public void setAlbum_name(String album_name) {
        this.album_name = album_name;
    }

    public String getArtist_name() {
        return artist_name;
    }

    public void setArtist_name(String artist_name) {
        this.artist_name = artist_name;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getCustom_url() {
        return custom_url;
    }

    public void setCustom_url(String custom_url) {
        this.custom_url = custom_url;
    }

    public void setCover_art(String cover_art) {
        this.cover_art = cover_art;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getAlbum_id() {
        return album_id;
    }

    public void setAlbum_id(String album_id) {
        this.album_id = album_id;
    }

    public String getArtist_id() {
        return artist_id;
    }

    public void setArtist_id(String artist_id) {
        this.artist_id = artist_id;
    }
}
