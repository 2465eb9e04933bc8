/*
 * Wraps a list of FeedTypeDto under the field body.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class FeedDto extends BaseDto {

    private List<FeedTypeDto> body;

    /**
     * Prints the list through its own toString, so each FeedTypeDto appears however that class
     * renders it, and a null list prints as body=null.
     */
    @Override
    public String toString() {
        return "FeedDto{" +
                "body=" + body +
                '}';
    }

    public List<FeedTypeDto> getBody() {
        return body;
    }

    public void setBody(List<FeedTypeDto> body) {
        this.body = body;
    }
}
