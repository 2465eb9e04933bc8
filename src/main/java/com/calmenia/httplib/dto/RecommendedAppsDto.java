/*
 * Read-only record of five strings and one int, shows; no setter or constructor assigns any of
 * them.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class RecommendedAppsDto extends BaseDto {
    private String icon;
    private String links;
    private String moments;
    /**
     * shows is the only int here and is 0 unless assigned.
     */
    private int shows;
    private String summary;
    private String title;

    public String getIcon() {
        return icon;
    }

    public String getLinks() {
        return links;
    }

    public String getMoments() {
        return moments;
    }

    public int getShows() {
        return shows;
    }

    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }
}
