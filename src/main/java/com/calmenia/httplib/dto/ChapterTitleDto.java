/*
 * Read-only holder of int i and String t, exposed only through getters.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class ChapterTitleDto extends BaseDto {
    private int i;
    private String t;

    public int getI() {
        return i;
    }

    public String getT() {
        return t;
    }
}
