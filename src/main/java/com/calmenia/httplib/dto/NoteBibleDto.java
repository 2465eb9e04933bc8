/*
 * Names a Bible passage cited in a note by book id, book name, chapter id and a list of verse ids.
 * It can be filled through the full constructor or through the setters.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

/**
 * 笔记中的经文
 */
public class NoteBibleDto extends BaseDto {
    private int bid;//书ID
    private String bName;//书名字
    private int cid;//章ID
    private List<Integer> vids;//节ID

    public NoteBibleDto(){}

    /**
     * The vids list is stored as passed, so later changes to the caller's list show up here. The
     * no-argument constructor leaves vids null.
     */
    public NoteBibleDto(int bid, String bName, int cid, List<Integer> vids) {
        this.bid = bid;
        this.bName = bName;
        this.cid = cid;
        this.vids = vids;
    }

    @Override
    public String toString() {
        return "NoteBibleDto{" +
                "bid=" + bid +
                ", bName='" + bName + '\'' +
                ", cid=" + cid +
                ", vids=" + vids +
                '}';
    }

    public int getBid() {
        return bid;
    }

    public int getCid() {
        return cid;
    }

    public List<Integer> getVids() {
        return vids;
    }

    /**
     * getbName and setbName keep the lowercase b after get and set, matching the field bName.
     */
    public String getbName() {
        return bName;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setVids(List<Integer> vids) {
        this.vids = vids;
    }

    public void setbName(String bName) {
        this.bName = bName;
    }
}
