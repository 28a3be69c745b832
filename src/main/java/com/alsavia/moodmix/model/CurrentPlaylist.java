/*
 * Data holder for a playlist that can be passed between Android components as a Parcelable and
 * bound from JSON, with plain getters and setters for each field. writeToParcel and
 * CREATOR.createFromParcel form a pair that must write and read the same eight fields in the same
 * order: created_at, featured_song_id, id, template, name, template_id, updated_at, user_id. The
 * message fields, mdefault, enabled_for_mood_board and playlist_genres_attributes are not in that
 * pair, so after a parcel round trip they come back as null or false.
 */
package com.alsavia.moodmix.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CurrentPlaylist implements Parcelable {

    String created_at;
    String featured_song_id;
    int id;
    String name;
    boolean template;
    String template_id;
    String updated_at;
    long user_id;

    String message_interval;
    String message_group_id;
    /**
     * Gson binds this field to the JSON key "default", which is a Java keyword and so cannot be a
     * field name.
     */
    @SerializedName("default")
    boolean mdefault;
    boolean enabled_for_mood_board ;
    /**
     * The getter hands out this list itself, so changes a caller makes to it are seen by this
     * object.
     */
    List<GenerAttribute> playlist_genres_attributes;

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
     * @return the mdefault
     */
    public boolean isMdefault() {
        return mdefault;
    }

    /**
     * @param mdefault the mdefault to set
     */
    public void setMdefault(boolean mdefault) {
        this.mdefault = mdefault;
    }

    /**
     * @return the enabled_for_mood_board
     */
    public boolean isEnabled_for_mood_board() {
        return enabled_for_mood_board;
    }

    /**
     * @param enabled_for_mood_board the enabled_for_mood_board to set
     */
    public void setEnabled_for_mood_board(boolean enabled_for_mood_board) {
        this.enabled_for_mood_board = enabled_for_mood_board;
    }

    /**
     * @return the playlist_genres_attributes
     */
    public List<GenerAttribute> getPlaylist_genres_attributes() {
        return playlist_genres_attributes;
    }

    /**
     * @param playlist_genres_attributes the playlist_genres_attributes to set
     */
    public void setPlaylist_genres_attributes(
            List<GenerAttribute> playlist_genres_attributes) {
        this.playlist_genres_attributes = playlist_genres_attributes;
    }

    /**
     * Android finds this static CREATOR to rebuild instances, including when PlayerType reads its
     * current_playlist with readParcelable.
     */
    public static final Creator<CurrentPlaylist> CREATOR = new Creator<CurrentPlaylist>() {

        @Override
        public CurrentPlaylist[] newArray(int size) {
            return new CurrentPlaylist[size];
        }

        @Override
        public CurrentPlaylist createFromParcel(Parcel in) {
            // Starts from an empty instance, so every field not read below keeps its Java default:
            // null for strings and lists, false for booleans.
            CurrentPlaylist playlist = new CurrentPlaylist();

            playlist.created_at = in.readString();
            playlist.featured_song_id = in.readString();
            playlist.id = in.readInt();
            // template travels as an int; 1 reads back as true and any other value, such as 0, as
            // false.
            playlist.template = (in.readInt() == 1);
            playlist.name = in.readString();
            playlist.template_id = in.readString();
            playlist.updated_at = in.readString();
            // user_id is a long and must be read with readLong, matching the writeLong at the end
            // of writeToParcel, or the value comes back wrong.
            playlist.user_id = in.readLong();

            return playlist;
        }
    };

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getFeatured_song_id() {
        return featured_song_id;
    }

    public void setFeatured_song_id(String featured_song_id) {
        this.featured_song_id = featured_song_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isTemplate() {
        return template;
    }

    public void setTemplate(boolean template) {
        this.template = template;
    }

    public String getTemplate_id() {
        return template_id;
    }

    public void setTemplate_id(String template_id) {
        this.template_id = template_id;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    @Override
    public int describeContents() {
        // Zero means the parcelled data holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Order must match createFromParcel
        out.writeString(created_at);
        out.writeString(featured_song_id);
        out.writeInt(id);
        // Encodes the boolean as 1 for true and 0 for false, the form createFromParcel expects.
        out.writeInt(template ? 1 : 0);
        out.writeString(name);
        out.writeString(template_id);
        out.writeString(updated_at);
        out.writeLong(user_id);
    }
}
