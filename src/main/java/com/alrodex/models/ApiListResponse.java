package com.alrodex.models;

import java.util.List;

/**
 * Reply envelope whose data is an array. gift_count sits next to data and only the home
 * reply carries it, so it is null elsewhere.
 */
public class ApiListResponse<T> {
    private String status;
    private String message;
    private List<T> data;
    private String gift_count;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public List<T> getData() {
        return data;
    }

    public String getGift_count() {
        return gift_count;
    }
}
