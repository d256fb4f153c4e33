/*
 * Carries one gift record as text fields, read and written through plain getters and setters with
 * no validation or shared state. Fields that look numeric or like flags or times, such as qty,
 * anonymous and expired_time, are all Strings, so any parsing and any meaning of their values is
 * left to callers. The class is Serializable, and every field is a String, which is itself
 * serializable.
 */
package com.alrodex.models;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class structure; adding,
 * removing or renaming a field changes it, and previously serialized instances then fail to
 * deserialize.
 */
public class MyGift implements Serializable{
    private String ug_id;
    private String gift_id;
    private String gift_name;
    private String gift_thumb;
    private String qty;
    private String anonymous;
    private String order_id;
    private String given_allowed;
    private String ug_status;
    private String expired_time;
    private String from_uid;
    private String from_avatar;
    private String from_username;
    private String from_birth;
    private String from_friend;
    private String ship_string;
    private String ship_limit;

    public String getIs_ship() {
        return is_ship;
    }

    public void setIs_ship(String is_ship) {
        this.is_ship = is_ship;
    }

    /**
     * Declared after its accessors; where a field sits in the source does not change how its
     * getter and setter behave.
     */
    private String is_ship;

    public String getShip_string() {
        return ship_string;
    }

    public void setShip_string(String ship_string) {
        this.ship_string = ship_string;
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

    public String getGiven_allowed() {
        return given_allowed;
    }

    public void setGiven_allowed(String given_allowed) {
        this.given_allowed = given_allowed;
    }

    public String getGift_thumb() {
        return gift_thumb;
    }

    public void setGift_thumb(String gift_thumb) {
        this.gift_thumb = gift_thumb;
    }

    public String getGift_id() {
        return gift_id;
    }

    public void setGift_id(String gift_id) {
        this.gift_id = gift_id;
    }

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    /**
     * qty is text; turning it into a count is up to the caller, who must handle null and
     * non-numeric values.
     */
    public String getQty() {
        return qty;
    }

    public void setQty(String qty) {
        this.qty = qty;
    }

    public String getUg_id() {
        return ug_id;
    }

    public void setUg_id(String ug_id) {
        this.ug_id = ug_id;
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

    public String getFrom_username() {
        return from_username;
    }

    public void setFrom_username(String from_username) {
        this.from_username = from_username;
    }

    public String getFrom_birth() {
        return from_birth;
    }

    public void setFrom_birth(String from_birth) {
        this.from_birth = from_birth;
    }

    public String getFrom_friend() {
        return from_friend;
    }

    public void setFrom_friend(String from_friend) {
        this.from_friend = from_friend;
    }

    public String getUg_status() {
        return ug_status;
    }

    public void setUg_status(String ug_status) {
        this.ug_status = ug_status;
    }

    /**
     * expired_time is stored exactly as given, with no format enforced here.
     */
    public String getExpired_time() {
        return expired_time;
    }

    public void setExpired_time(String expired_time) {
        this.expired_time = expired_time;
    }
}
