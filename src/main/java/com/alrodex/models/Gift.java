/*
 * Read-only home grid item; HomePageAdapter loads venue as the picture and shows tag.
 */
package com.alrodex.models;

/**
 * Home grid item.
 */
public class Gift {
    private String gift_name;
    private String venue;
    private String tag;

    public String getGift_name() {
        return gift_name;
    }

    public String getVenue() {
        return venue;
    }

    public String getTag() {
        return tag;
    }
}
