package com.alsavia.moodmix.services;

/**
 * Interface definition for a callback to be invoked depending on the type of Audio
 * Focus change.
 */
public interface MusicFocusable {
    /** Signals that audio focus was gained. */
     void onGainedAudioFocus();

    /**
     * Signals that audio focus was lost.
     * @param canDuck If true, audio can continue in "ducked" mode (low volume). Otherwise, all
     *                audio must stop.
     */
     void onLostAudioFocus(boolean canDuck);
}
