package com.alsavia.moodmix.listeners;

public interface UpdateListener {

    /**
     * Receives the outcome text, a message, a success flag and a playlist id.
     */
    public void updateView(String outcome, String msg, boolean success, String playlistId);
}
