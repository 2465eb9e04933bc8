/*
 * Read-only holder of a single url string with no setter.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class GalleryItemDto extends BaseDto {
    private String url;

    public String getUrl() {
        return url;
    }
}
