/*
 * Holds five text fields as a bean with a getter and a setter for each; nothing is validated or
 * converted.
 */
package com.alrodex.models;

public class MyFavoriteStore {
    private String tag;
    private String thumb_image;
    /**
     * gift_count is kept as a String, so a caller needing a number must parse it and handle null
     * or non-numeric text.
     */
    private String gift_count;
    private String vid;
    private String name;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getThumb_image() {
        return thumb_image;
    }

    public void setThumb_image(String thumb_image) {
        this.thumb_image = thumb_image;
    }

    public String getGift_count() {
        return gift_count;
    }

    public void setGift_count(String gift_count) {
        this.gift_count = gift_count;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
