/*
 * Wraps a list of FavoriteFans together with a ContactMember status, storing both as given with no
 * checks.
 */
package com.alrodex.models;

import java.util.List;

public class FriendsFavFans {
    private List<FavoriteFans> data;
    private ContactMember status;

    public ContactMember getStatus() {
        return status;
    }

    public void setStatus(ContactMember status) {
        this.status = status;
    }

    public List<FavoriteFans> getData() {
        return data;
    }

    /**
     * Fills the data field despite its name; there is no setData, so callers set data through this
     * method.
     */
    public void setStore(List<FavoriteFans> Data) {
        data = Data;
    }
}
