/*
 * Read-only pair: a bibleId string and an int count, 0 by default.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class MyIdeaDto extends BaseDto {
    private String bibleId;
    private int count;

    public String getBibleId() {
        return bibleId;
    }

    public int getCount() {
        return count;
    }
}
