/*
 * Read-only holder for one favourite store of a friend: its vid, name, thumbnail image and gift
 * count, each kept as text.
 */
package com.alrodex.models;

/**
 * A friend's favourite store.
 */
public class FavoriteStore {
    private String vid;
    private String name;
    private String thumb_image;
    private String gift_count;

    public String getVid() {
        return vid;
    }

    public String getName() {
        return name;
    }

    public String getThumb_image() {
        return thumb_image;
    }

    public String getGift_count() {
        return gift_count;
    }
}
