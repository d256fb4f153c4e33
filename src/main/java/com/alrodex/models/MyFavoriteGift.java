package com.alrodex.models;

/**
 * One of my favourite gifts: a RelGift card plus venue and tag.
 */
public class MyFavoriteGift extends RelGift {
    private String venue;
    private String tag;

    public String getVenue() {
        return venue;
    }

    public String getTag() {
        return tag;
    }
}
