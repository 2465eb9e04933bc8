/*
 * Holds one calendar entry: a String ctime, an int ccount, an int ctype, a String days and a long
 * epochDay, with plain accessors and no logic.
 */
package com.calmenia.httplib.dto;

public class BileStudyCalendarDto {

    String ctime;
    int ccount;
    int ctype;
    String days;
    /**
     * epochDay is a long while ctime and days are Strings. Nothing here converts one into another,
     * so keeping them consistent is up to whoever fills the object.
     */
    long epochDay;

    public int getCcount() {
        return ccount;
    }

    public String getCtime() {
        return ctime;
    }

    public int getCtype() {
        return ctype;
    }

    public String getDays() {
        return days;
    }

    public long getEpochDay() {
        return epochDay;
    }

    public void setCcount(int ccount) {
        this.ccount = ccount;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public void setCtype(int ctype) {
        this.ctype = ctype;
    }

    public void setDays(String days) {
        this.days = days;
    }

    public void setEpochDay(long epochDay) {
        this.epochDay = epochDay;
    }
}
