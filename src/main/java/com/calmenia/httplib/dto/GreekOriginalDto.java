/*
 * Holds a word with its start and end markers, a change flag and an int type. Every field starts
 * with a non-null default (empty strings, false, 0), so the getters return non-null values until a
 * setter is given null. toString prints all five fields.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class GreekOriginalDto extends BaseDto {
    //隶属词
    private String word = "";
    //原文开始word
    private String start = "";
    //原文结束word
    private String end = "";
    //是否有不同意思
    private boolean change = false;
    /**
     * type has no description; if nothing sets it, getType returns the default 0.
     */
    private int type = 0;

    @Override
    public String toString() {
        return "GreekOriginalDto{word='" + this.word + '\'' + ", start='" + this.start + '\'' + ", end='" + this.end + '\'' + ", change=" + this.change + ", type=" + this.type + '}';
    }

    public String getEnd() {
        return this.end;
    }

    public String getStart() {
        return this.start;
    }

    public int getType() {
        return this.type;
    }

    public String getWord() {
        return this.word;
    }

    public boolean isChange() {
        return this.change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    public void setEnd(String end) {
        this.end = end;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWord(String word) {
        this.word = word;
    }
}
