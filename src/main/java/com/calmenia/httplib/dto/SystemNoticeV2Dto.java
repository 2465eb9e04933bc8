/*
 * Notice list with an integer version. getBody returns the stored list itself, or null if it was
 * never set.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class SystemNoticeV2Dto extends BaseDto {
    private List<SystemNoticeItemV2Dto> body;
    private int version;

    public List<SystemNoticeItemV2Dto> getBody() {
        return body;
    }

    public int getVersion() {
        return version;
    }
}
