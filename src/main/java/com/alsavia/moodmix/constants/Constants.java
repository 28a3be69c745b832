package com.alsavia.moodmix.constants;

/**
 * Declares no members. The URL and key constants sit in MixApplication.
 */
public class Constants {
}
