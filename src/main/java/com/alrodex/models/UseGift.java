package com.alrodex.models;

import java.util.List;

/**
 * Scan result: the usable gifts at a venue.
 */
public class UseGift {
    private List<UseGiftItem> gifts;
    private String venue_name;

    public List<UseGiftItem> getGifts() {
        return gifts;
    }

    public String getVenue_name() {
        return venue_name;
    }
}
