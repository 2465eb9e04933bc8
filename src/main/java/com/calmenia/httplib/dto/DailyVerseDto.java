/*
 * Read-only record of nine fields: strings book, content, link, fimg, limg, nimg, nsimg and wdimg,
 * plus a long pubTime; only getters are declared, so none of them can be changed through this
 * class.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class DailyVerseDto extends BaseDto {
    private String book;
    private String content;
    private String fimg;
    private String limg;
    private String link;
    private String nimg;
    private String nsimg;
    /**
     * pubTime is the only long here and stays 0 unless it is assigned.
     */
    private long pubTime;
    private String wdimg;

    public String getBook() {
        return book;
    }

    public String getContent() {
        return content;
    }

    public String getFimg() {
        return fimg;
    }

    public String getLimg() {
        return limg;
    }

    public String getLink() {
        return link;
    }

    public String getNimg() {
        return nimg;
    }

    public String getNsimg() {
        return nsimg;
    }

    public long getPubTime() {
        return pubTime;
    }

    public String getWdimg() {
        return wdimg;
    }
}
