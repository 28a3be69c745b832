package com.alsavia.moodmix.model;

/**
 * One genre's mood board value as returned for an updated playlist. Unlike GenerAttribute, the
 * values are numbers.
 */
public class MixesGenerAttribupload {

    int id;
    int genre_id;
    int mood_board_value;

    public int getId() {
        return id;
    }

    public int getGenre_id() {
        return genre_id;
    }

    public int getMood_board_value() {
        return mood_board_value;
    }
}
