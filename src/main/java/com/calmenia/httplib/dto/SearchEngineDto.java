/*
 * Search engine entry with a name, a url and an integer id. It can be built empty through the
 * no-argument constructor and then filled with setters, or all at once through the three-argument
 * constructor.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class SearchEngineDto extends BaseDto {
    private String name;
    private String url;
    private int id;

    public SearchEngineDto() {
    }

    public SearchEngineDto(String name, String url, int id) {
        this.name = name;
        this.url = url;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
