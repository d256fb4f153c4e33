package com.alrodex.models;

/**
 * A friend or user card. is_friend is "1" when already friends; birth is yyyy-MM-dd.
 */
public class ContactMember {
    private String friend_uid;
    private String username;
    private String avatar;
    private String birth;
    private String is_friend;

    public String getFriend_uid() {
        return friend_uid;
    }

    public String getUsername() {
        return username;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getBirth() {
        return birth;
    }

    public String getIs_friend() {
        return is_friend;
    }
}
