/*
 * Holds four strings: sid, content, unicode_original and fhl_original. An instance is built either
 * empty or with all four values at once. toString quotes each field, so null shows as 'null'.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class StrongNameDto  extends BaseDto{
    private String sid;
    private String content;
    private String unicode_original;
    private String fhl_original;

    /**
     * The parameters follow the field order. All four are Strings, so swapping two arguments
     * compiles and silently swaps the stored values.
     */
    public StrongNameDto(String sid, String content, String unicode_original, String fhl_original) {
        this.sid = sid;
        this.content = content;
        this.unicode_original = unicode_original;
        this.fhl_original = fhl_original;
    }

    public StrongNameDto() {
    }

    @Override
    public String toString() {
        return "StrongNameDto{" +
                "sid='" + sid + '\'' +
                ", content='" + content + '\'' +
                ", unicode_original='" + unicode_original + '\'' +
                ", fhl_original='" + fhl_original + '\'' +
                '}';
    }

    public String getContent() {
        return content;
    }

    public String getFhl_original() {
        return fhl_original;
    }

    public String getSid() {
        return sid;
    }

    public String getUnicode_original() {
        return unicode_original;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFhl_original(String fhl_original) {
        this.fhl_original = fhl_original;
    }

    public void setSid(String sid) {
        this.sid = sid;
    }

    public void setUnicode_original(String unicode_original) {
        this.unicode_original = unicode_original;
    }
}
