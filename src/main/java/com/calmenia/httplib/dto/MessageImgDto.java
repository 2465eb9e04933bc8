/*
 * Read-only height, url and width; the two ints are 0 when never assigned.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class MessageImgDto extends BaseDto {
    private int height;
    private String url;
    private int width;

    public int getHeight() {
        return height;
    }

    public String getUrl() {
        return url;
    }

    public int getWidth() {
        return width;
    }
}
