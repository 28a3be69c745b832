/*
 * Plain data holder for a mix: id, name, two flags, a list of MixesGenerAttribupload entries and
 * message group and interval strings, each with a getter and setter and no other logic. Unlike
 * CurrentPlaylist it is not Parcelable and has no timestamps.
 */
package com.alsavia.moodmix.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Mixesupload {

    int id;
    String name;
    boolean enabled_for_mood_board;
    /**
     * Gson reads and writes this field under the JSON key "default", a Java keyword that cannot be
     * a field name.
     */
    @SerializedName("default")
    boolean mdefault;
    /**
     * Declared as ArrayList rather than List, so the setter accepts only an ArrayList; the getter
     * returns the same list object it holds.
     */
    ArrayList<MixesGenerAttribupload> playlist_genres_attributes;
    /**
     * Both message fields are strings and start null.
     */
    String message_group_id;
    String message_interval;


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

    public boolean isEnabled_for_mood_board() {
        return enabled_for_mood_board;
    }

    public void setEnabled_for_mood_board(boolean enabled_for_mood_board) {
        this.enabled_for_mood_board = enabled_for_mood_board;
    }

    public boolean isMdefault() {
        return mdefault;
    }

    public void setMdefault(boolean mdefault) {
        this.mdefault = mdefault;
    }

    public ArrayList<MixesGenerAttribupload> getPlaylist_genres_attributes() {
        return playlist_genres_attributes;
    }

    public void setPlaylist_genres_attributes(ArrayList<MixesGenerAttribupload> playlist_genres_attributes) {
        this.playlist_genres_attributes = playlist_genres_attributes;
    }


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

}
