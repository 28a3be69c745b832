package com.alsavia.moodmix.model;

/**
 * One genre's mood board value within a playlist. Every field is a String.
 */
public class GenerAttribute implements Cloneable {

    String id;
    String playlist_id;
    String genre_id;
    String mood_board_value;

    /**
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return the playlist_id
     */
    public String getPlaylist_id() {
        return playlist_id;
    }

    /**
     * @param playlist_id the playlist_id to set
     */
    public void setPlaylist_id(String playlist_id) {
        this.playlist_id = playlist_id;
    }

    /**
     * @return the genre_id
     */
    public String getGenre_id() {
        return genre_id;
    }

    /**
     * @param genre_id the genre_id to set
     */
    public void setGenre_id(String genre_id) {
        this.genre_id = genre_id;
    }

    /**
     * @return the mood_board_value
     */
    public String getMood_board_value() {
        return mood_board_value;
    }

    /**
     * @param mood_board_value the mood_board_value to set
     */
    public void setMood_board_value(String mood_board_value) {
        this.mood_board_value = mood_board_value;
    }

    /**
     * Hashes on mood_board_value alone, so it must be non-null before hashing. Changing it after
     * insertion into a hashed collection leaves the entry in the wrong bucket.
     */
    @Override
    public int hashCode() {

        return mood_board_value.hashCode();
    }

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * Shallow copy. All fields are immutable Strings, so the copy shares no mutable state with the
     * original.
     */
    @Override
    public GenerAttribute clone() throws CloneNotSupportedException {
        return (GenerAttribute) super.clone();
    }

}
