package com.alrodex.models;

import java.io.Serializable;
import java.lang.reflect.Array;

/**
 * Serializable with no declared serialVersionUID. The computed value changes when members are
 * added, removed or renamed, and older serialized instances then fail to read.
 */
public class ShipData implements Serializable{
    /* 配送 */
    private String ship_status;
    private Array province;
    private Array city;
    private Array district;
    private Array optional;
    private Array optional2;

    /**
     * ship_status is a string with no format check. It is null until set.
     */
    public String getShip_status() {
        return ship_status;
    }

    public void setShip_status(String ship_status) {
        this.ship_status = ship_status;
    }

    public Array getProvince() {
        return province;
    }

    public void setProvince(Array province) {
        this.province = province;
    }

    public Array getCity() {
        return city;
    }

    public void setCity(Array city) {
        this.city = city;
    }

    public Array getDistrict() {
        return district;
    }

    public void setDistrict(Array district) {
        this.district = district;
    }

    public Array getOptional() {
        return optional;
    }

    public void setOptional(Array optional) {
        this.optional = optional;
    }

    public Array getOptional2() {
        return optional2;
    }

    public void setOptional2(Array optional2) {
        this.optional2 = optional2;
    }
}
