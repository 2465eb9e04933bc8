/*
 * Extends SystemNoticeItemDto with integer aosgt, aoslt and popup values, a poster string and an
 * end time.
 */
package com.calmenia.httplib.dto;


public class SystemNoticeItemV2Dto extends SystemNoticeItemDto {
    private int aosgt;
    private int aoslt;
    private int popup;
    private String poster;
    /**
     * Boxed Long, so an absent value stays null, and unboxing it into a long would throw.
     */
    private Long endtime;

    public int getAosgt() {
        return aosgt;
    }

    public int getAoslt() {
        return aoslt;
    }

    public int getPopup() {
        return popup;
    }

    public String getPoster() {
        return poster;
    }

    public Long getEndtime() {
        return endtime;
    }
}
