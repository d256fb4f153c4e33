/*
 * Holds a shipping status string and five Jackson JsonNode trees, kept unbound to any Java type so
 * callers read their structure through the JsonNode API. Every field is null until set, and each
 * getter returns the stored node itself.
 */
package com.alrodex.models;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class layout, and it changes
 * whenever a field is added or removed.
 */
public class ShipData implements Serializable{
    /* 配送 */
    private String ship_status;
    private JsonNode province;
    private JsonNode city;
    private JsonNode district;
    private JsonNode optional;
    private JsonNode optional2;

    public String getShip_status() {
        return ship_status;
    }

    public void setShip_status(String ship_status) {
        this.ship_status = ship_status;
    }

    public JsonNode getProvince() {
        return province;
    }

    public void setProvince(JsonNode province) {
        this.province = province;
    }

    public JsonNode getCity() {
        return city;
    }

    public void setCity(JsonNode city) {
        this.city = city;
    }

    public JsonNode getDistrict() {
        return district;
    }

    public void setDistrict(JsonNode district) {
        this.district = district;
    }

    public JsonNode getOptional() {
        return optional;
    }

    public void setOptional(JsonNode optional) {
        this.optional = optional;
    }

    public JsonNode getOptional2() {
        return optional2;
    }

    public void setOptional2(JsonNode optional2) {
        this.optional2 = optional2;
    }
}
