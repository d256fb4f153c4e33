/*
 * Pairs one ContactMember with a list of RelGift; both start null, and getGift returns the stored
 * list itself, not a copy.
 */
package com.alrodex.models;

import java.util.List;

public class FriendsFavGift {
    private ContactMember user;
    private List<RelGift> gift;

    public ContactMember getUser() {
        return user;
    }

    public void setUser(ContactMember user) {
        this.user = user;
    }

    public List<RelGift> getGift() {
        return gift;
    }

    public void setGift(List<RelGift> gift) {
        this.gift = gift;
    }
}
