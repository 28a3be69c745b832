/*
 * Parcelable data holder for a player device: identifiers, a manual flag, the owning user's id,
 * its current CurrentPlaylist and a list of Song. writeToParcel and CREATOR.createFromParcel must
 * stay in the same field order; the nested playlist goes through CurrentPlaylist's own parcelling,
 * so only the fields that class writes survive the trip.
 */
package com.alsavia.moodmix.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class PlayerType implements Parcelable {

    String id;
    String serial;
    boolean manual;
    long user_id;
    int device_type_id;

    CurrentPlaylist current_playlist;
    /**
     * Each Song must be a value Parcel.writeList can write, such as a Parcelable, or writeToParcel
     * throws.
     */
    ArrayList<Song> songs;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public int getDevice_type_id() {
        return device_type_id;
    }

    public void setDevice_type_id(int device_type_id) {
        this.device_type_id = device_type_id;
    }

    public boolean isManual() {
        return manual;
    }

    public void setManual(boolean manual) {
        this.manual = manual;
    }

    public long getUser_id() {
        return user_id;
    }

    public void setUser_id(long user_id) {
        this.user_id = user_id;
    }

    public CurrentPlaylist getCurrent_playlist() {
        return current_playlist;
    }

    public void setCurrent_playlist(CurrentPlaylist current_playlist) {
        this.current_playlist = current_playlist;
    }

    public static final Creator<PlayerType> CREATOR = new Creator<PlayerType>() {

        @Override
        public PlayerType[] newArray(int size) {
            return new PlayerType[size];
        }

        @Override
        public PlayerType createFromParcel(Parcel in) {
            // Reads must mirror writeToParcel in order: id, serial, device_type_id, manual,
            // user_id, current_playlist, songs.
            PlayerType playerType = new PlayerType();

            playerType.id = in.readString();
            playerType.serial = in.readString();
            playerType.device_type_id = in.readInt();

            playerType.manual = (in.readInt() == 1);
            playerType.user_id = in.readLong();
            // Uses CurrentPlaylist's class loader so Android can find its CREATOR; a null written
            // by writeParcelable reads back as null.
            playerType.current_playlist = in.readParcelable(CurrentPlaylist.class.getClassLoader());
            // A null list written by writeList reads back as null rather than an empty list.
            playerType.songs = in.readArrayList(Song.class.getClassLoader());

            return playerType;
        }
    };

    public ArrayList<Song> getSongs() {
        return songs;
    }

    public void setSongs(ArrayList<Song> songs) {
        this.songs = songs;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(serial);
        out.writeInt(device_type_id);
        // Stores the flag as 1 or 0; createFromParcel treats only 1 as true.
        out.writeInt(manual ? 1 : 0);
        out.writeLong(user_id);
        // Delegates to CurrentPlaylist.writeToParcel, passing the same flags through.
        out.writeParcelable(current_playlist, flags);
        // Written with writeList so that readArrayList can read it back
        out.writeList(songs);
    }
}
