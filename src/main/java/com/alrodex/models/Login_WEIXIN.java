package com.alrodex.models;

/**
 * WeChat login result, kept as one row through DbUtils: the openid and access token that the
 * WeChat first login (WeixinService.firstLogin) sends as wx_uid and wx_token. id is the key
 * DbUtils needs.
 */
public class Login_WEIXIN {
    private int id;
    private String openid;
    private String access_token;

    public String getOpenid() {
        return openid;
    }

    public String getAccess_token() {
        return access_token;
    }
}
