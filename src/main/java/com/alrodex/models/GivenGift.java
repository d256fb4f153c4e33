/*
 * Read-only record of one gift the user gave: ids, name, thumbnail, quantity and recipient, all
 * kept as text.
 */
package com.alrodex.models;

/**
 * A gift I gave. to_uid "0" means a WeChat friend.
 */
public class GivenGift {
    private String ug_id;
    private String gift_id;
    private String gift_name;
    private String gift_thumb;
    private String qty;
    /**
     * Compare with "0" as text, since every field here is a String; likewise qty must be parsed
     * before counting, e.g. "2".
     */
    private String to_uid;
    private String to_avatar;

    public String getUg_id() {
        return ug_id;
    }

    public String getGift_id() {
        return gift_id;
    }

    public String getGift_name() {
        return gift_name;
    }

    public String getGift_thumb() {
        return gift_thumb;
    }

    public String getQty() {
        return qty;
    }

    public String getTo_uid() {
        return to_uid;
    }

    public String getTo_avatar() {
        return to_avatar;
    }
}
