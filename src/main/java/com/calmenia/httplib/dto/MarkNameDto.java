/*
 * Read-only pair of markName and userId strings; neither field has a setter.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class MarkNameDto extends BaseDto {
    private String markName;
    private String userId;

    public String getMarkName() {
        return markName;
    }

    public String getUserId() {
        return userId;
    }
}
