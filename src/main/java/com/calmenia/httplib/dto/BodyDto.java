/*
 * Same shape as AnnotationTextDto: a type and a string, here content, fixed in the constructor
 * with no setters.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class BodyDto extends BaseDto {
    private String content;
    private int type;

    /**
     * Arguments come type first, then content.
     */
    public BodyDto(int type, String content) {
        this.type = type;
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }
}
