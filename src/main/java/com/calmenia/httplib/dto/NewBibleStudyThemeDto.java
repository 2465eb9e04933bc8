/*
 * Holds one study theme's title, body and bibles text, plus two long day values, topicDay and
 * enday, read and written through plain accessors.
 */
package com.calmenia.httplib.dto;

public class NewBibleStudyThemeDto {
    String body;
    String bibles;
    /**
     * topicDay and enday are stored independently. No code here checks that enday comes after
     * topicDay or converts either value.
     */
    long topicDay;//startTime
    long enday;
    String title;

    public String getBibles() {
        return bibles;
    }

    public String getBody() {
        return body;
    }

    public long getEnday() {
        return enday;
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

    public void setBody(String body) {
        this.body = body;
    }

    public void setEnday(long enday) {
        this.enday = enday;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTopicDay(long topicDay) {
        this.topicDay = topicDay;
    }
}
