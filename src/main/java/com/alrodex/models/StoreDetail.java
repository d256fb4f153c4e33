/*
 * Read-only data for one store page: text details, a list of image strings and a list of RelGift
 * cards. Both lists are returned as held, so changes to them alter this object.
 */
package com.alrodex.models;

import java.util.List;

/**
 * Store page. lat and lng are text as the server sends them.
 */
public class StoreDetail {
    private String name;
    private String description;
    private String address;
    private String phone;
    private String open_time;
    /**
     * Parse lat and lng, e.g. with Double.parseDouble, before using them as coordinates. That call
     * throws on null or non-numeric text.
     */
    private String lat;
    private String lng;
    private List<String> images;
    private List<RelGift> rel_gift;

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public String getOpen_time() {
        return open_time;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public List<String> getImages() {
        return images;
    }

    public List<RelGift> getRel_gift() {
        return rel_gift;
    }
}
