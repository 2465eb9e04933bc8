/*
 * Holds one user's entry: an id and name (uid, uname), a check-in count, a check-in time and a
 * summed time. Each value is exposed through plain getters and setters.
 */
package com.calmenia.httplib.dto;

public class BibleStudyGroupRankDto {

    /**
     * These fields have package access, so any class in com.calmenia.httplib.dto can read or write
     * them directly without the accessors.
     */
    long checkinCount;
    long checkinTime;
    long sumTime;
    String uid;
    String uname;

    public long getCheckinCount() {
        return checkinCount;
    }

    public long getCheckinTime() {
        return checkinTime;
    }

    public long getSumTime() {
        return sumTime;
    }

    public String getUid() {
        return uid;
    }

    public String getUname() {
        return uname;
    }

    public void setCheckinCount(long checkinCount) {
        this.checkinCount = checkinCount;
    }

    public void setCheckinTime(long checkinTime) {
        this.checkinTime = checkinTime;
    }

    public void setSumTime(long sumTime) {
        this.sumTime = sumTime;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }
}
