/*
 * Holds one String, inv_times, written and read through a plain setter and getter.
 */
package com.alrodex.models;

public class ProfileDetail {
    private String inv_times;

    public void setInv_times(String inv_times) {
        this.inv_times = inv_times;
    }

    public String getInv_times() {
        return inv_times;
    }
}
