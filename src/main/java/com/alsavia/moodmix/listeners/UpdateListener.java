package com.alsavia.moodmix.listeners;

public interface UpdateListener {

    /**
     * Receives the reply body, the request's connType, a flag that is true when the request
     * failed, and the error message.
     */
    public void updateView(String result, String connType, boolean isError, String errorMessage);
}
