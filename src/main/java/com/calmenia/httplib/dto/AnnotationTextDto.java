/*
 * Pairs an int type with a text; the class offers no setter, so both keep their constructor
 * values.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class AnnotationTextDto extends BaseDto {
    private String text;
    private int type;

    /**
     * Arguments come type first, then text.
     */
    public AnnotationTextDto(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return type;
    }
}
