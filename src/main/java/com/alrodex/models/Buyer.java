package com.alrodex.models;

import java.io.Serializable;

/**
 * uid and avatar of a buyer or sender. uid "0" or empty means no profile to open.
 */
public class Buyer implements Serializable {
    private String uid;
    private String avatar;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }
}
