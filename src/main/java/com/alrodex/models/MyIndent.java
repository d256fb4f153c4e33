/*
 * Holds one order row as text fields with getters only. Nothing in the class sets a field, so each
 * stays null unless filled from outside. Quantities and statuses must be parsed or compared as
 * strings.
 */
package com.alrodex.models;

/**
 * Order list item. order_status is "0", "1" or "-1"; payment_status "0" or "1".
 */
public class MyIndent {
    private String order_id;
    private String gift_id;
    private String gift_name;
    private String gift_thumb;
    private String qty;
    /**
     * Test with "1".equals(getOrder_status()), so that a null field simply reads as no match.
     */
    private String order_status;
    private String payment_status;
    private String is_request;
    private String share_url;

    public String getOrder_id() {
        return order_id;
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

    public String getOrder_status() {
        return order_status;
    }

    public String getPayment_status() {
        return payment_status;
    }

    public String getIs_request() {
        return is_request;
    }

    public String getShare_url() {
        return share_url;
    }
}
