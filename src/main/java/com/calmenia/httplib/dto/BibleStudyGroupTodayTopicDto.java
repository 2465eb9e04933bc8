/*
 * Getter-only record: bibles, tid and title are Strings, topicDay is a long, and ccount, checkin
 * and icount are ints. Nothing here assigns them, so Java defaults hold until filled from outside.
 * tid is a String, unlike the long gid of BibleStudyGroupDto.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class BibleStudyGroupTodayTopicDto extends BaseDto {
    private String bibles;
    private int ccount;
    private int checkin;
    private int icount;
    private String tid;
    private String title;
    private long topicDay;

    public String getBibles() {
        return bibles;
    }

    public int getCcount() {
        return ccount;
    }

    public int getCheckin() {
        return checkin;
    }

    public int getIcount() {
        return icount;
    }

    public String getTid() {
        return tid;
    }

    public String getTitle() {
        return title;
    }

    public long getTopicDay() {
        return topicDay;
    }
}
