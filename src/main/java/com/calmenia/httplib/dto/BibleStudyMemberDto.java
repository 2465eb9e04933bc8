/*
 * Carries one member record: a user id, a nickname and remarks, a check-in count, two long values
 * (lasttime and lastday) and two int codes (roles and state). There is no logic, only accessors.
 * Each value stays at null or zero until its setter is called.
 */
package com.calmenia.httplib.dto;

import java.io.Serializable;

/**
 * Implements Serializable so instances can pass through Java object serialization. Every field is
 * a primitive or a String, which that mechanism already handles.
 */
public class BibleStudyMemberDto implements Serializable {

    String userId;
    long checkinCount;
    long lasttime;
    long lastday;
    int roles;
    String remarks;
    String nickname;
    int state;

    public String getUserId() {
        return userId;
    }

    public long getCheckinCount() {
        return checkinCount;
    }

    public long getLasttime() {
        return lasttime;
    }

    public long getLastday() {
        return lastday;
    }

    public int getRoles() {
        return roles;
    }

    public String getRemarks() {
        return remarks;
    }

    public String getNickname() {
        return nickname;
    }

    public int getState() {
        return state;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCheckinCount(long checkinCount) {
        this.checkinCount = checkinCount;
    }

    public void setLasttime(long lasttime) {
        this.lasttime = lasttime;
    }

    public void setLastday(long lastday) {
        this.lastday = lastday;
    }

    public void setRoles(int roles) {
        this.roles = roles;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setState(int state) {
        this.state = state;
    }
}
