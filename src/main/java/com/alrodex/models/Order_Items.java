/*
 * One order line, held as text fields plus a list of Buyer. Serializing it fails unless each Buyer
 * in users is itself serializable.
 */
package com.alrodex.models;

import java.io.Serializable;
import java.util.List;

/**
 * One line of an order. Serializable, as it travels inside Order_Detail.
 */
public class Order_Items implements Serializable {
    private String gift_id;
    private String gift_image;
    private String gift_name;
    private String qty;
    private String price;
    /**
     * Returned as held, not copied, so changes to the returned list alter this item.
     */
    private List<Buyer> users;

    public String getGift_id() {
        return gift_id;
    }

    public String getGift_image() {
        return gift_image;
    }

    public String getGift_name() {
        return gift_name;
    }

    public String getQty() {
        return qty;
    }

    public String getPrice() {
        return price;
    }

    public List<Buyer> getUsers() {
        return users;
    }
}
