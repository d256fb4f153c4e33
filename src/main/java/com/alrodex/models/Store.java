/*
 * Five read-only text fields for one store in a list. Nothing here sets them, so each is null
 * unless filled from outside.
 */
package com.alrodex.models;

/**
 * Store list item.
 */
public class Store {
    private String vid;
    private String name;
    private String image;
    private String address;
    private String tag;

    public String getVid() {
        return vid;
    }

    public String getName() {
        return name;
    }

    public String getImage() {
        return image;
    }

    public String getAddress() {
        return address;
    }

    public String getTag() {
        return tag;
    }
}
