package com.alsavia.moodmix.model;

/**
 * One entry of the song queue. The snake_case fields are read by Gson from the song_queue reply;
 * the camelCase fields are local download and play state that the server never sends.
 */
public class SongQueueDO {

    long id;
    String title;
    String album_name;
    String artist_name;
    /**
     * Seconds.
     */
    int duration;
    /**
     * The audio file's URL, downloaded into filePath.
     */
    String custom_url;
    String cover_art;
    String genre_id;
    String genre_name;
    /**
     * "like", "dislike" or "neutral".
     */
    String rating;

    String filePath;
    boolean downloaded;
    boolean songPlayed;
    boolean songCrossfaded;
    int downloadPercentage;
    long downloadedSize;
    long totalSize;
    /**
     * The HTTP code a failed download ended with, e.g. 403; 0 while none.
     */
    int errorCode;

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbum_name() {
        return album_name;
    }

    public String getArtist_name() {
        return artist_name;
    }

    public int getDuration() {
        return duration;
    }

    public String getCustom_url() {
        return custom_url;
    }

    public String getCover_art() {
        return cover_art;
    }

    public String getGenre_id() {
        return genre_id;
    }

    public String getGenre_name() {
        return genre_name;
    }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public boolean isSongPlayed() {
        return songPlayed;
    }

    public void setSongPlayed(boolean songPlayed) {
        this.songPlayed = songPlayed;
    }

    public void setSongCrossfaded(boolean songCrossfaded) {
        this.songCrossfaded = songCrossfaded;
    }

    public int getDownloadPercentage() {
        return downloadPercentage;
    }

    public void setDownloadPercentage(int downloadPercentage) {
        this.downloadPercentage = downloadPercentage;
    }

    public long getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(long downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
