package com.alrodex.models;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * The whole reply of user_gift/detail/; only data (the shipping options) is read.
 */
public class WriteAddress {
    private JsonNode data;

    public JsonNode getData() {
        return data;
    }
}
