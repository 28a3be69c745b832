package com.alsavia.moodmix.model;

/**
 * Gson model of one Rivet message category. Field names are the JSON keys.
 */
public class RivetCategory {

    String id;
    String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
