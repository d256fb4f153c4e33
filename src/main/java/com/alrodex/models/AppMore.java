/*
 * Holds eight text settings as a plain bean: each private String field has a getter that returns
 * it and a setter that replaces it, with no checks, conversion or shared state. Every field starts
 * as null and stays null until its setter runs, so callers must handle null from any getter.
 */
package com.alrodex.models;

public class AppMore {
    private String feedback;
    private String contact;
    private String version;
    private String tutorial;
    private String follow;
    /**
     * The underscore in download_url carries into the accessor names getDownload_url and
     * setDownload_url, so any mapper matching by property name sees the name download_url.
     */
    private String download_url;
    private String tel;
    private String guide;

    public String getFeedback() {
        return feedback;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getTutorial() {
        return tutorial;
    }

    public void setTutorial(String tutorial) {
        this.tutorial = tutorial;
    }

    public String getFollow() {
        return follow;
    }

    public void setFollow(String follow) {
        this.follow = follow;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getGuide() {
        return guide;
    }

    public void setGuide(String guide) {
        this.guide = guide;
    }
}
