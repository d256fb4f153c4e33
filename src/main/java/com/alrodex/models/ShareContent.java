/*
 * A Serializable group of five text fields describing one share: title, text, two image references
 * and a link. Every field but share_image_path has a getter and a setter; that one is write-only
 * here. Because every field is a String, serializing it needs no other class.
 */
package com.alrodex.models;

import java.io.Serializable;

/**
 * What to share. share_image_path is a file in the image disk cache.
 */
public class ShareContent implements Serializable {
    private String share_title;
    private String share_text;
    private String share_image_path;
    /**
     * The remote image, kept beside the local cached file in share_image_path. Either may be null.
     */
    private String share_image_url;
    private String share_url;

    public String getShare_title() {
        return share_title;
    }

    public void setShare_title(String share_title) {
        this.share_title = share_title;
    }

    public String getShare_text() {
        return share_text;
    }

    public void setShare_text(String share_text) {
        this.share_text = share_text;
    }

    public void setShare_image_path(String share_image_path) {
        this.share_image_path = share_image_path;
    }

    public String getShare_image_url() {
        return share_image_url;
    }

    public void setShare_image_url(String share_image_url) {
        this.share_image_url = share_image_url;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }
}
