/*
 * Describes one study group. city, country, icon, opened, opens, province, summary and title have
 * setters, so callers can fill or edit them. ctime, gid, leaders, notice, noticeTime, topicCount,
 * userCount and waitCount have getters only, so nothing in this class changes them once the object
 * exists. Until they are set, strings and the list read null and numbers read 0.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class BibleStudyGroupDto extends BaseDto {
    private String city;
    private String country;
    /**
     * ctime and noticeTime are long values with no setter.
     */
    private long ctime;
    private long gid;
    private String icon;
    /**
     * leaders is null until filled. getLeaders hands back the list itself, so edits made through
     * it change this object.
     */
    private List<LeadersDto> leaders;
    private String notice;
    private long noticeTime;
    /**
     * opened and opens are separate ints, each with its own setter; setting one leaves the other
     * unchanged.
     */
    private int opened;
    private int opens;
    private String province;
    private String summary;
    private String title;
    private int topicCount;
    private int userCount;
    private int waitCount;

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

    public long getCtime() {
        return ctime;
    }

    public long getGid() {
        return gid;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<LeadersDto> getLeaders() {
        return leaders;
    }

    public String getNotice() {
        return notice;
    }

    public long getNoticeTime() {
        return noticeTime;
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

    public int getTopicCount() {
        return topicCount;
    }

    public int getUserCount() {
        return userCount;
    }

    public int getWaitCount() {
        return waitCount;
    }
}
