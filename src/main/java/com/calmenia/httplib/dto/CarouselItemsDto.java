/*
 * Read-only pair of icon and title strings; no setter or constructor assigns them.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class CarouselItemsDto extends BaseDto {
    private String icon;
    private String title;

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
