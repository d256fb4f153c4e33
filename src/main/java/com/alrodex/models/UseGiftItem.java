/*
 * ug_id has only a getter, while the other five fields also have setters. An item built through
 * the setters therefore keeps ug_id null. Serializing it needs the Buyer in from_user to be
 * serializable as well.
 */
package com.alrodex.models;

import java.io.Serializable;

/**
 * A usable gift, from a scan or built locally.
 */
public class UseGiftItem implements Serializable {
    private String ug_id;
    private String gift_id;
    private String gift_name;
    /**
     * Quantity is text, so parse it before doing arithmetic.
     */
    private String qty;
    private String thumb;
    private Buyer from_user;

    public String getUg_id() {
        return ug_id;
    }

    public String getGift_id() {
        return gift_id;
    }

    public void setGift_id(String gift_id) {
        this.gift_id = gift_id;
    }

    public String getGift_name() {
        return gift_name;
    }

    public void setGift_name(String gift_name) {
        this.gift_name = gift_name;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public Buyer getFrom_user() {
        return from_user;
    }

    public void setFrom_user(Buyer from_user) {
        this.from_user = from_user;
    }
}
