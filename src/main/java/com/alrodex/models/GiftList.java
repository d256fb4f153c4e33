/*
 * Read-only gift list item with every field text except icons. It has one setter, so the favourite
 * mark can change on the held item.
 */
package com.alrodex.models;

import java.util.List;

/**
 * Gift list item. icons is a JSON array of image URLs; is_fav is "1" for a favourite.
 */
public class GiftList {
    private String gift_id;
    private String gift_name;
    private String image;
    private String price;
    private String ori_price;
    private String venue;
    private String tag;
    private String is_fav;
    private List<String> icons;

    public String getGift_id() {
        return gift_id;
    }

    public String getGift_name() {
        return gift_name;
    }

    public String getImage() {
        return image;
    }

    public String getPrice() {
        return price;
    }

    public String getOri_price() {
        return ori_price;
    }

    public String getVenue() {
        return venue;
    }

    public String getTag() {
        return tag;
    }

    public String getIs_fav() {
        return is_fav;
    }

    /**
     * Lets a caller flip the mark in place, e.g. "1" to "0", so the held item reflects the new
     * state.
     */
    public void setIs_fav(String is_fav) {
        this.is_fav = is_fav;
    }

    public List<String> getIcons() {
        return icons;
    }
}
