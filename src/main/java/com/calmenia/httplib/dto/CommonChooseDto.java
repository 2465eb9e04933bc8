/*
 * Holds one selection: a bid with a name bnm, a cid, an int vNum, a list of verse numbers and a
 * position. Selections sort by position alone.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.ArrayList;

public class CommonChooseDto extends BaseDto implements Comparable<CommonChooseDto> {
    private int bid;
    private String bnm;
    private int cid;
    private int vNum;

    private int position;
    private ArrayList<Integer> verses;

    public CommonChooseDto() {
    }

    /**
     * Orders by position ascending, ignoring bid and cid. For positions 4 and 1 the result is 4-1
     * = 3, so position 1 comes first.
     */
    @Override
    public int compareTo(CommonChooseDto o) {
        return getPosition() - o.getPosition();
    }

    public int getBid() {
        return bid;
    }

    public String getBnm() {
        return bnm;
    }

    public int getCid() {
        return cid;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Returns the stored list itself, so adding or removing items through the result changes this
     * object's verses.
     */
    public ArrayList<Integer> getVerses() {
        return verses;
    }

    /**
     * These accessors keep the field's lowercase v, as getvNum and setvNum, rather than getVNum.
     */
    public int getvNum() {
        return vNum;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public void setBnm(String bnm) {
        this.bnm = bnm;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setVerses(ArrayList<Integer> verses) {
        this.verses = verses;
    }

    public void setvNum(int vNum) {
        this.vNum = vNum;
    }
}
