/*
 * Parameter bag of fourteen fields, each with a getter and a setter and no checks: strings for
 * avatar, city, country, icon, iso, nickname, province, summary, title, token and userId, a long
 * gid and ints opened and opens. No constructor is declared, so a new instance starts with null
 * strings and zero numbers and is filled field by field.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class NewBileStudyGroupParams extends BaseDto {
    /**
     * avatar and icon are separate strings, each with its own accessors.
     */
    private String avatar;
    private String city;
    private String country;
    /**
     * gid is a long while the other numbers are ints, so values beyond the int range fit here.
     */
    private long gid;
    private String icon;
    private String iso;
    private String nickname;
    /**
     * opened and opens are distinct fields; setting one does not touch the other.
     */
    private int opened;
    private int opens;
    private String province;
    private String summary;
    private String title;
    /**
     * token is stored as a plain string and getToken returns it unchanged.
     */
    private String token;
    private String userId;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public long getGid() {
        return gid;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getOpened() {
        return opened;
    }

    public void setOpened(int opened) {
        this.opened = opened;
    }

    public int getOpens() {
        return opens;
    }

    public void setOpens(int opens) {
        this.opens = opens;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
