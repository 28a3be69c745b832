/*
 * Plain data holder for a playlist as read from or written to JSON: id, name, timestamps, featured
 * song, type, a default flag, a mood board flag, message group and interval strings, and a list of
 * GenerAttribute entries. It has only getters and setters and, unlike CurrentPlaylist, is not
 * Parcelable.
 */
package com.alsavia.moodmix.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Playlist {

    int id;
    /**
     * Four string fields share one declaration; all start null.
     */
    String name, created_at, featured_song, type;
    /**
     * Gson maps the JSON key "default", a Java keyword, onto this field.
     */
    @SerializedName("default")
    boolean isdefault;
    String updated_at;
    /**
     * Starts false when the JSON leaves it out.
     */
    boolean enabled_for_mood_board;

    String message_group_id;
    String message_interval;

    /**
     * The getter returns this list itself, and the setter stores the caller's list without
     * copying, so both sides see later changes.
     */
    List<GenerAttribute> playlist_genres_attributes;

    /**
     * @return the message_group_id
     */
    public String getMessage_group_id() {
        return message_group_id;
    }

    /**
     * @param message_group_id the message_group_id to set
     */
    public void setMessage_group_id(String message_group_id) {
        this.message_group_id = message_group_id;
    }

    /**
     * @return the message_interval
     */
    public String getMessage_interval() {
        return message_interval;
    }

    /**
     * @param message_interval the message_interval to set
     */
    public void setMessage_interval(String message_interval) {
        this.message_interval = message_interval;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getFeatured_song() {
        return featured_song;
    }

    public void setFeatured_song(String featured_song) {
        this.featured_song = featured_song;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isEnabled_for_mood_board() {
        return enabled_for_mood_board;
    }

    public void setEnabled_for_mood_board(boolean enabled_for_mood_board) {
        this.enabled_for_mood_board = enabled_for_mood_board;
    }

    public boolean isIsdefault() {
        return isdefault;
    }

    public void setIsdefault(boolean isdefault) {
        this.isdefault = isdefault;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public List<GenerAttribute> getPlaylist_genres_attributes() {
        return playlist_genres_attributes;
    }

    public void setPlaylist_genres_attributes(List<GenerAttribute> playlist_genres_attributes) {
        this.playlist_genres_attributes = playlist_genres_attributes;
    }
}
