/*
 * Read-only entry holding an int child, a long id and a String title; none has a setter.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class CountryCity extends BaseDto {
    private int child;
    private long id;
    private String title;

    public int getChild() {
        return child;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
