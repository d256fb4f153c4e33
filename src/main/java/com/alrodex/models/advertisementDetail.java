/*
 * Holds seven text properties, each with its setter listed before its getter and no validation;
 * every value is null until set.
 */
package com.alrodex.models;

public class advertisementDetail {
    /* 广告页面 */
    private String imgurl;
    /**
     * width and height are Strings, so layout code must parse them to numbers and handle null or
     * non-numeric text before using them as sizes.
     */
    private String width;
    private String height;
    private String click;
    private String thumb;
    private String desc;
    /**
     * bgcolor is stored as given; no colour format is checked here.
     */
    private String bgcolor;

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public String getWidth() {
        return width;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getHeight() {
        return height;
    }

    public void setClick(String click) {
        this.click = click;
    }

    public String getClick() {
        return click;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getThumb() {
        return thumb;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public void setBgcolor(String bgcolor) {
        this.bgcolor = bgcolor;
    }

    public String getBgcolor() {
        return bgcolor;
    }
}
