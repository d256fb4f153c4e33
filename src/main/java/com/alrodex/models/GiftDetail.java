/*
 * Read-only data for one gift page. Every scalar field is text, and the four list fields hold
 * image strings, buyer cards, related gifts and prices. Only getters exist, so nothing in this
 * class changes a value once set.
 */
package com.alrodex.models;

import java.util.List;

/**
 * Gift page. price is a decimal and discount_num, discount_percent integers, all as text.
 * buyer holds user cards (ContactMember), not Buyer. Lists are null when the key is absent.
 */
public class GiftDetail {
    private String vid;
    private String gift_name;
    private String gift_desc;
    private String expired_days;
    /**
     * price, discount_num and discount_percent must be parsed before any arithmetic, e.g. "12.50"
     * as a decimal and "20" as an integer.
     */
    private String price;
    private String discount_num;
    private String discount_percent;
    private String venue;
    private String tag;
    private List<String> images;
    private String is_fav;
    private String request_allowed;
    /**
     * Callers read friend_uid, username and avatar from these cards, as they would from a friend
     * list entry.
     */
    private List<ContactMember> buyer;
    private List<RelGift> rel_gift;
    private List<Prices> prices;

    public String getVid() {
        return vid;
    }

    public String getGift_name() {
        return gift_name;
    }

    public String getGift_desc() {
        return gift_desc;
    }

    public String getExpired_days() {
        return expired_days;
    }

    public String getPrice() {
        return price;
    }

    public String getDiscount_num() {
        return discount_num;
    }

    public String getDiscount_percent() {
        return discount_percent;
    }

    public String getVenue() {
        return venue;
    }

    public String getTag() {
        return tag;
    }

    public List<String> getImages() {
        return images;
    }

    public String getIs_fav() {
        return is_fav;
    }

    public String getRequest_allowed() {
        return request_allowed;
    }

    public List<ContactMember> getBuyer() {
        return buyer;
    }

    public List<RelGift> getRel_gift() {
        return rel_gift;
    }

    public List<Prices> getPrices() {
        return prices;
    }
}
