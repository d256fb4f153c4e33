/*
 * Three read-only text fields for one card. birth is unparsed text, so any date use needs parsing
 * first.
 */
package com.alrodex.models;

/**
 * A fan card in FavoriteFans.friends.
 */
public class myFriends {
    private String avatar;
    private String username;
    private String birth;

    public String getAvatar() {
        return avatar;
    }

    public String getUsername() {
        return username;
    }

    public String getBirth() {
        return birth;
    }
}
