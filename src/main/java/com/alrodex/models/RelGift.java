/*
 * Four read-only text fields, used in StoreDetail.rel_gift. price stays text, so sorting or adding
 * by price needs a parse.
 */
package com.alrodex.models;

/**
 * Related or favourite gift card.
 */
public class RelGift {
    private String gift_id;
    private String gift_name;
    private String price;
    private String thumb_image;

    public String getGift_id() {
        return gift_id;
    }

    public String getGift_name() {
        return gift_name;
    }

    public String getPrice() {
        return price;
    }

    public String getThumb_image() {
        return thumb_image;
    }
}
