/*
 * Describes one chapter's audio entry: book names, the bid and cid numbers, the fs text and the ft
 * number. `compareTo` orders entries by `bid` first and then by `cid`, so a sorted list runs book
 * by book and chapter by chapter within each book.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

/**
 * 请求圣经有声书页返回数据
 */

public class VoicePageDto extends BaseDto implements Comparable<VoicePageDto>{

    private String bookName;//书名
    private String bookNameMin;//章节书名
    private int bid;
    private int cid;
    private String fs;//有声书的下载地址
    private int ft;//更新时间

    public VoicePageDto() {
    }

    /**
     * Sets all six fields in one call; no field is checked or converted.
     */
    public VoicePageDto(String bookName, String bookNameMin, int bid, int cid, String fs, int ft) {
        this.bookName = bookName;
        this.bookNameMin = bookNameMin;
        this.bid = bid;
        this.cid = cid;
        this.fs = fs;
        this.ft = ft;
    }
    //重写比较方法

    public int compareTo(VoicePageDto o) {
        // When bids match, cid decides: bid 1/cid 5 vs bid 1/cid 3 gives 5 - 3 = 2, so the first
        // sorts after; with bid 2 vs bid 1 the result is 1 and cid is never looked at.
        return getBid()==o.getBid()?getCid()-o.getCid():getBid()-o.getBid();
    }

    public int getBid() {
        return bid;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookNameMin() {
        return bookNameMin;
    }

    public int getCid() {
        return cid;
    }

    public String getFs() {
        return fs;
    }

    public int getFt() {
        return ft;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setBookNameMin(String bookNameMin) {
        this.bookNameMin = bookNameMin;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setFs(String fs) {
        this.fs = fs;
    }

    public void setFt(int ft) {
        this.ft = ft;
    }
}
