/*
 * Mutable holder for a bible string, a title and a list of content strings. The list is stored and
 * returned as the same reference, so changes made through the list returned by getContents show up
 * in this object.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class ShareContrastDto extends BaseDto {
    private String bible;
    private List<String> contents;
    private String title;

    public String getBible() {
        return bible;
    }

    public void setBible(String bible) {
        this.bible = bible;
    }

    public List<String> getContents() {
        return contents;
    }

    public void setContents(List<String> contents) {
        this.contents = contents;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
