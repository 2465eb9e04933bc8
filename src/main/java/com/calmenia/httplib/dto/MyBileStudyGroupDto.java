/*
 * Carries one study-group record as plain mutable fields with matching getters and setters and a
 * toString that prints every field. Nothing here checks or derives a value. The counts are longs
 * that read 0 until set, and the strings read null until set, so readers must handle both cases.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class MyBileStudyGroupDto extends BaseDto {

    /**
     * gid is a long here, while MyPlanDto keeps its gid as an int, so copying a large value
     * between the two can lose range.
     */
    private long gid;
    private String title;
    private String icon;
    private long todayCount;
    private long userCount;
    private long waitCount;
    private long checkinCount;
    private String aliasName;
    /**
     * The class gives roles values no meaning of its own; it stores the int and returns it
     * unchanged.
     */
    private int roles;

    @Override
    public String toString() {
        // Strings are wrapped in quotes and numbers are not. A null title therefore prints as
        // title='null' and does not throw.
        return "MyBileStudyGroupDto{" +
                "gid=" + gid +
                ", title='" + title + '\'' +
                ", icon='" + icon + '\'' +
                ", todayCount=" + todayCount +
                ", userCount=" + userCount +
                ", waitCount=" + waitCount +
                ", checkinCount=" + checkinCount +
                ", aliasName='" + aliasName + '\'' +
                ", roles=" + roles +
                '}';
    }

    public String getAliasName() {
        return aliasName;
    }

    public long getCheckinCount() {
        return checkinCount;
    }

    public long getGid() {
        return gid;
    }

    public String getIcon() {
        return icon;
    }

    public int getRoles() {
        return roles;
    }

    public String getTitle() {
        return title;
    }

    public long getTodayCount() {
        return todayCount;
    }

    public long getUserCount() {
        return userCount;
    }

    public long getWaitCount() {
        return waitCount;
    }

    public void setAliasName(String aliasName) {
        this.aliasName = aliasName;
    }

    public void setCheckinCount(long checkinCount) {
        this.checkinCount = checkinCount;
    }

    public void setGid(long gid) {
        this.gid = gid;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setRoles(int roles) {
        this.roles = roles;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTodayCount(long todayCount) {
        this.todayCount = todayCount;
    }

    public void setUserCount(long userCount) {
        this.userCount = userCount;
    }

    public void setWaitCount(long waitCount) {
        this.waitCount = waitCount;
    }
}
