/*
 * Plain data holder with the same bid, cid and vid ints as AnnotationDto, plus summary and content
 * strings. toString prints all five fields.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class BibleBeatsDto extends BaseDto {
    private int bid;
    private int cid;
    private int vid;
    /**
     * summary starts as "", so a new object has an empty summary rather than null; setSummary can
     * still store null. content has no such default and stays null until it is set.
     */
    private String summary = "";
    private String content;

    @Override
    public String toString() {
        return "BibleBeatsDto{" +
                "bid=" + bid +
                ", cid=" + cid +
                ", vid=" + vid +
                ", summary='" + summary + '\'' +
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

    public String getSummary() {
        return summary;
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

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setVid(int vid) {
        this.vid = vid;
    }
}
