/*
 * Three text fields read through getters, with no setters. price is unparsed text, so any sum
 * needs parsing first.
 */
package com.alrodex.models;

/**
 * One price option of a gift.
 */
public class Prices {
    private String title;
    private String price;
    private String price_id;

    public String getTitle() {
        return title;
    }

    public String getPrice() {
        return price;
    }

    public String getPrice_id() {
        return price_id;
    }
}
