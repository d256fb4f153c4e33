/*
 * Pairs a list of myFriends with a list of myUser; the getters hand back the stored lists
 * themselves, and a list that was never set stays null.
 */
package com.alrodex.models;

import java.util.List;

public class FavoriteFans {

    private List<myFriends> friends;
    private List<myUser> user;

    public List<myFriends> getFriends() {
        return friends;
    }

    public void setFriends(List<myFriends> friends) {
        this.friends = friends;
    }

    public List<myUser> getUser() {
        return user;
    }

    public void setUser(List<myUser> user) {
        this.user = user;
    }


}
