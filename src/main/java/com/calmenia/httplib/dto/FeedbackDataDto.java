/*
 * Read-only record of content, id, feedTime, status, a list of image strings and a list of
 * FeedBodyDto entries; both lists are returned as stored, so changes made to them show through.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class FeedbackDataDto extends BaseDto {
    private List<FeedBodyDto> body;
    private String content;
    private long feedTime;
    private long id;
    private List<String> images;
    private int status;

    public List<FeedBodyDto> getBody() {
        return body;
    }

    public String getContent() {
        return content;
    }

    public long getFeedTime() {
        return feedTime;
    }

    public long getId() {
        return id;
    }

    public List<String> getImages() {
        return images;
    }

    public int getStatus() {
        return status;
    }
}
