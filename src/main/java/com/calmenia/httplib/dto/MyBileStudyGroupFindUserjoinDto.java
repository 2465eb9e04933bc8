/*
 * Holds a group summary made of an id, three counts and title, summary and icon text, read and
 * written through getters and setters. Unlike most DTOs in this package it does not extend
 * BaseDto. Its fields are package-private, so other code in the same package can bypass the
 * setters.
 */
package com.calmenia.httplib.dto;

public class MyBileStudyGroupFindUserjoinDto {
    /**
     * Every count reads 0 until it is set, so 0 can mean either unset or a real zero.
     */
    long gid, comCount, topCount, npCount;
    String title, summary, icon;

    public long getComCount() {
        return comCount;
    }

    public long getGid() {
        return gid;
    }

    public String getIcon() {
        return icon;
    }

    public long getNpCount() {
        return npCount;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public long getTopCount() {
        return topCount;
    }

    public void setComCount(long comCount) {
        this.comCount = comCount;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setNpCount(long npCount) {
        this.npCount = npCount;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopCount(long topCount) {
        this.topCount = topCount;
    }
}
