/*
 * Plain data holder for an annotation record with three int fields (bid, cid and vid) and a
 * content string. It adds only getters and setters on top of BaseDto, and toString prints all four
 * fields. content stays null until it is set.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class AnnotationDto extends BaseDto {
    private int bid;
    private int cid;
    private int vid;
    private String content;

    @Override
    public String toString() {
        return "AnnotationDto{" +
                "bid=" + bid +
                ", cid=" + cid +
                ", vid=" + vid +
                ", content='" + content + '\'' +
                '}';
    }

    public int getBid() {
        return bid;
    }

    public int getCid() {
        return cid;
    }

    public String getContent() {
        return content;
    }

    public int getVid() {
        return vid;
    }

    public void setBid(int bid) {
        this.bid = bid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }
}
