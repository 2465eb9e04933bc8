/*
 * Holds one topic entry: a tid and a title, a String bibles, two long counters (ccount and icount)
 * and a long topicDay. It has plain accessors and no derived values.
 */
package com.calmenia.httplib.dto;

public class BileStudyFindDailyTopicDto {

    String tid;
    long ccount;
    long icount;
    /**
     * bibles is kept as one String. Nothing here splits or parses it, so any structure inside it
     * must be handled by the caller.
     */
    String bibles;
    String title;
    long topicDay;

    public String getBibles() {
        return bibles;
    }

    public long getCcount() {
        return ccount;
    }

    public long getIcount() {
        return icount;
    }

    public String getTid() {
        return tid;
    }

    public String getTitle() {
        return title;
    }

    public long getTopicDay() {
        return topicDay;
    }

    public void setBibles(String bibles) {
        this.bibles = bibles;
    }

    public void setCcount(long ccount) {
        this.ccount = ccount;
    }

    public void setIcount(long icount) {
        this.icount = icount;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopicDay(long topicDay) {
        this.topicDay = topicDay;
    }
}
