/*
 * A plain holder for song queue state: one queue entry, a list of entries, two positions, a
 * download count and two flags. Setters store values exactly as given without any range or
 * consistency check. Until they are set, references are null, the numbers are 0 and the flags are
 * false.
 */
package com.alsavia.moodmix.songqueue;

import com.alsavia.moodmix.model.SongQueueDO;

import java.util.ArrayList;

public class SongQueueModel {
    private SongQueueDO songQueue;
    private ArrayList<SongQueueDO> songQueueDO;
    /**
     * Starts at 0, as does currentlyDownloadingSongIndex below, so before any setter call both
     * name the first entry.
     */
    private int songPlayingFromQueueIndex = 0;
    private int currentlyDownloadingSongIndex = 0;
    private int totalSongDownloaded = 0;
    private boolean allSongDownloadedInQueue = false;
    private boolean isDownloadingInProgress = false;

    public SongQueueDO getSongQueue() {
        return songQueue;
    }

    public void setSongQueue(SongQueueDO songQueue) {
        this.songQueue = songQueue;
    }

    public boolean isDownloadingInProgress() {
        return isDownloadingInProgress;
    }

    public void setDownloadingInProgress(boolean downloadingInProgress) {
        isDownloadingInProgress = downloadingInProgress;
    }

    public ArrayList<SongQueueDO> getSongQueueDO() {
        return songQueueDO;
    }

    /**
     * Keeps the caller's list object itself, so later changes to that list show through
     * getSongQueueDO.
     */
    public void setSongQueueDO(ArrayList<SongQueueDO> songQueueDO) {
        this.songQueueDO = songQueueDO;
    }

    public int getSongPlayingFromQueueIndex() {
        return songPlayingFromQueueIndex;
    }

    public void setSongPlayingFromQueueIndex(int songPlayingFromQueueIndex) {
        this.songPlayingFromQueueIndex = songPlayingFromQueueIndex;
    }

    public int getCurrentlyDownloadingSongIndex() {
        return currentlyDownloadingSongIndex;
    }

    public void setCurrentlyDownloadingSongIndex(int currentlyDownloadingSongIndex) {
        this.currentlyDownloadingSongIndex = currentlyDownloadingSongIndex;
    }

    public int getTotalSongDownloaded() {
        return totalSongDownloaded;
    }

    public void setTotalSongDownloaded(int totalSongDownloaded) {
        this.totalSongDownloaded = totalSongDownloaded;
    }

    public boolean isAllSongDownloadedInQueue() {
        return allSongDownloadedInQueue;
    }

    /**
     * Nothing here ties this flag to totalSongDownloaded; callers must keep the two consistent.
     */
    public void setAllSongDownloadedInQueue(boolean allSongDownloadedInQueue) {
        this.allSongDownloadedInQueue = allSongDownloadedInQueue;
    }
}
