package com.alsavia.moodmix.model;

/**
 * Gson model of one genre (a program or an element). Field names are the JSON keys.
 */
public class Gener {

    int id;
    String name;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
