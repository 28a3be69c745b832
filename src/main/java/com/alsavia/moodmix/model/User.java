package com.alsavia.moodmix.model;

import java.util.List;

/**
 * Gson model of the login reply. Only the roles are read from it; the reply's "id" is read
 * separately.
 */
public class User {

    /**
     * A list, so that toString() gives the role names, e.g. "[readonly_mix]".
     */
    List<String> roles;

    public List<String> getRoles() {
        return roles;
    }
}
