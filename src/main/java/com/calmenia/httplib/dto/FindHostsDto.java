/*
 * Read-only pair of host and title strings; no setter or constructor assigns them.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class FindHostsDto extends BaseDto {
    private String host;
    private String title;

    public String getHost() {
        return host;
    }

    public String getTitle() {
        return title;
    }
}
