/*
 * Holds four ints, bid, cid, startVid and endVid, with plain accessors and a toString that prints
 * all four. No check ties startVid to endVid. Every field stays 0 until it is assigned.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class ScheduleBibleDto extends BaseDto {
    private int bid;
    private int cid;
    private int startVid;
    private int endVid;

    @Override
    public String toString() {
        // Prints, for example, ScheduleBibleDto{bid=1, cid=2, startVid=3, endVid=5}, with the
        // numbers unquoted.
        return "ScheduleBibleDto{" +
                "bid=" + bid +
                ", cid=" + cid +
                ", startVid=" + startVid +
                ", endVid=" + endVid +
                '}';
    }

    public int getBid() {
        return bid;
    }

    public int getCid() {
        return cid;
    }

    public int getEndVid() {
        return endVid;
    }

    public int getStartVid() {
        return startVid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setEndVid(int endVid) {
        this.endVid = endVid;
    }

    public void setStartVid(int startVid) {
        this.startVid = startVid;
    }
}
