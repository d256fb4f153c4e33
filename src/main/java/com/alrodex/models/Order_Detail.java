/*
 * Describes one order as text fields plus a list of Order_Items under gifts, all exposed through
 * plain getters and setters with no validation. Amounts, statuses and flags such as total_price,
 * payment_status and is_wx are Strings, so comparing or summing them needs parsing by the caller.
 * The gifts getter returns the stored list itself, so changes a caller makes to it show through
 * this object.
 */
package com.alrodex.models;

import java.io.Serializable;
import java.util.List;

public class Order_Detail implements Serializable {
    /**
     * The fixed serialVersionUID of 1 keeps the version id the same when fields change, so Java
     * deserialization does not reject a stream over the id; fields in the class but absent from
     * the stream read back as null.
     */
    private static final long serialVersionUID = 1L;
    private String order_id;
    private String payment_id;
    private String total_price;
    private String payment_status;
    private String order_status;
    private String order_from;
    private String invoice;
    private String is_wx;
    private String is_request;
    private String pay_deadline;
    private String comments;
    /**
     * gifts is null until setGifts runs, so callers iterating it should check for null first.
     */
    private List<Order_Items> gifts;

    public String getIs_request() {
        return is_request;
    }

    public void setIs_request(String is_request) {
        this.is_request = is_request;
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

    public String getTotal_price() {
        return total_price;
    }

    public void setTotal_price(String total_price) {
        this.total_price = total_price;
    }

    public String getPayment_status() {
        return payment_status;
    }

    public void setPayment_status(String payment_status) {
        this.payment_status = payment_status;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getOrder_from() {
        return order_from;
    }

    public void setOrder_from(String order_from) {
        this.order_from = order_from;
    }

    public String getInvoice() {
        return invoice;
    }

    public void setInvoice(String invoice) {
        this.invoice = invoice;
    }

    public String getIs_wx() {
        return is_wx;
    }

    public void setIs_wx(String is_wx) {
        this.is_wx = is_wx;
    }

    public List<Order_Items> getGifts() {
        return gifts;
    }

    public void setGifts(List<Order_Items> gifts) {
        this.gifts = gifts;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getPay_deadline() {
        return pay_deadline;
    }

    public void setPay_deadline(String pay_deadline) {
        this.pay_deadline = pay_deadline;
    }
}
