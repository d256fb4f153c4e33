/*
 * Describes a received gift in full: names, description, price and discount text, venue, images,
 * shipping fields, sender details and statuses, each read and written through a plain getter and
 * setter with no checks or conversion. All fields but images are Strings, and images is a List of
 * Strings, so numeric or flag values like price, discount_percent, qty and is_anonymous must be
 * parsed by callers. It has every field of ReceivedNewGiftItem plus ship_addr, ship, ship_limit,
 * is_ship, is_request and message, but the two classes are separate, so a field added to one is
 * not present in the other.
 */
package com.alrodex.models;

import java.io.Serializable;
import java.util.List;

/**
 * Without a declared serialVersionUID the JVM computes one from the class structure, so adding or
 * removing any field changes it and previously serialized instances then fail to load.
 */
public class ReceivedGiftDetail implements Serializable {
    private String gift_name;
    private String from_username;
    private String gift_desc;
    private String expired_days;
    private String price;
    private String limited;
    private String discount_num;
    private String discount_percent;
    private String tag;
    private String venue;
    private String vid;
    /**
     * images is the only non-String field; getImages returns this same list object, and it is null
     * until setImages runs.
     */
    private List<String> images;
    private String given_allowed;
    private String status;
    private String gift_id;
    /**
     * is_ship, ship and ship_limit are plain text that this class does not relate to each other or
     * to ship_addr, so setting one never changes another.
     */
    private String is_ship;

    public String getShip_addr() {
        return ship_addr;
    }

    public void setShip_addr(String ship_addr) {
        this.ship_addr = ship_addr;
    }

    private String ship_addr;

    public String getShip() {
        return ship;
    }

    public void setShip(String ship) {
        this.ship = ship;
    }

    private String ship;

    public String getShip_limit() {
        return ship_limit;
    }

    public void setShip_limit(String ship_limit) {
        this.ship_limit = ship_limit;
    }

    private String ship_limit;

    public String getIs_ship() {
        return is_ship;
    }

    public void setIs_ship(String is_ship) {
        this.is_ship = is_ship;
    }

    public String getIs_request() {
        return is_request;
    }

    public void setIs_request(String is_request) {
        this.is_request = is_request;
    }

    private String is_request;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    private String message;

    public String getGift_name() {
        return gift_name;
    }

    public void setGift_name(String gift_name) {
        this.gift_name = gift_name;
    }

    public String getFrom_username() {
        return from_username;
    }

    public void setFrom_username(String from_username) {
        this.from_username = from_username;
    }

    public String getGift_desc() {
        return gift_desc;
    }

    public void setGift_desc(String gift_desc) {
        this.gift_desc = gift_desc;
    }

    /**
     * expired_days and expired_time are independent strings; nothing here keeps them consistent
     * with each other.
     */
    public String getExpired_days() {
        return expired_days;
    }

    public void setExpired_days(String expired_days) {
        this.expired_days = expired_days;
    }

    /**
     * price, discount_num and discount_percent are stored as given; no discounted price is
     * computed here, so a caller deriving one must parse all three and handle null.
     */
    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getLimited() {
        return limited;
    }

    public void setLimited(String limited) {
        this.limited = limited;
    }

    public String getDiscount_num() {
        return discount_num;
    }

    public void setDiscount_num(String discount_num) {
        this.discount_num = discount_num;
    }

    public String getDiscount_percent() {
        return discount_percent;
    }

    public void setDiscount_percent(String discount_percent) {
        this.discount_percent = discount_percent;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getVenue() {
        return venue;
    }

    public void setVenue(String venue) {
        this.venue = venue;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public String getGiven_allowed() {
        return given_allowed;
    }

    public void setGiven_allowed(String given_allowed) {
        this.given_allowed = given_allowed;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getGift_id() {
        return gift_id;
    }

    public void setGift_id(String gift_id) {
        this.gift_id = gift_id;
    }

    public String getUg_status() {
        return ug_status;
    }

    public void setUg_status(String ug_status) {
        this.ug_status = ug_status;
    }

    /**
     * These six fields are declared after several accessors; their place in the source changes
     * nothing about how the class behaves.
     */
    private String ug_status;
    private String qty;
    /**
     * The anonymity flag is named is_anonymous here while MyGift names it anonymous, so code
     * copying between the two must map the names by hand.
     */
    private String is_anonymous;
    private String from_uid;
    private String from_avatar;
    private String expired_time;

    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getIs_anonymous() {
        return is_anonymous;
    }

    public void setIs_anonymous(String is_anonymous) {
        this.is_anonymous = is_anonymous;
    }

    public String getFrom_uid() {
        return from_uid;
    }

    public void setFrom_uid(String from_uid) {
        this.from_uid = from_uid;
    }

    public String getFrom_avatar() {
        return from_avatar;
    }

    public void setFrom_avatar(String from_avatar) {
        this.from_avatar = from_avatar;
    }

    public String getExpired_time() {
        return expired_time;
    }

    public void setExpired_time(String expired_time) {
        this.expired_time = expired_time;
    }
}
