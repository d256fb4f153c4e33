/*
 * Holds payment details for one order as Serializable text fields with plain getters and setters
 * and no checks. total_price, qty and is_free are Strings, so arithmetic or flag tests need
 * parsing by the caller, and every field is null until set.
 */
package com.alrodex.models;

import java.io.Serializable;

public class PayOrder implements Serializable{
    /**
     * Declaring serialVersionUID as 1 keeps the version id stable when fields change, so Java
     * deserialization does not reject streams over a changed id.
     */
    private static final long serialVersionUID = 1L;
    private String order_id;
    private String gift_name;
    private String anonymous;
    private String given;
    private String pay_deadline;
    private String qty;
    private String is_free;
    private String payment_id;
    private String total_price;

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getPayment_id() {
        return payment_id;
    }

    public void setPayment_id(String payment_id) {
        this.payment_id = payment_id;
    }

    public String getGift_name() {
        return gift_name;
    }

    public void setGift_name(String gift_name) {
        this.gift_name = gift_name;
    }

    public String getAnonymous() {
        return anonymous;
    }

    public void setAnonymous(String anonymous) {
        this.anonymous = anonymous;
    }

    public String getGiven() {
        return given;
    }

    public void setGiven(String given) {
        this.given = given;
    }

    public String getPay_deadline() {
        return pay_deadline;
    }

    public void setPay_deadline(String pay_deadline) {
        this.pay_deadline = pay_deadline;
    }

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getIs_free() {
        return is_free;
    }

    public void setIs_free(String is_free) {
        this.is_free = is_free;
    }

    /**
     * Static accessor for the serialVersionUID constant; it always returns 1 and does not depend
     * on any instance.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }
}
