package com.alrodex.models;

import java.io.Serializable;

/**
 * The signed-in user. Stored as the one row of the local session table through DbUtils, whose
 * id column is the int field id (auto-increment, never sent by the server).
 */
public class Member implements Serializable {
    private int id;
    private String uid;
    private String token;
    private String username;
    private String avatar;
    private String birth;
    private String gender;
    private String phone;
    private String email;
    private String a_url;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getBirth() {
        return birth;
    }

    public void setBirth(String birth) {
        this.birth = birth;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getA_url() {
        return a_url;
    }
}
