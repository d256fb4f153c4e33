/*
 * Pairs one ContactMember with a list of FavoriteStore; both start null, and getStore returns the
 * same list object that setStore received.
 */
package com.alrodex.models;

import java.util.List;

public class FriendsFavStore {
    private ContactMember user;
    private List<FavoriteStore> store;

    public ContactMember getUser() {
        return user;
    }

    public void setUser(ContactMember user) {
        this.user = user;
    }

    public List<FavoriteStore> getStore() {
        return store;
    }

    public void setStore(List<FavoriteStore> store) {
        this.store = store;
    }
}
