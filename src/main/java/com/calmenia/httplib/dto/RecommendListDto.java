/*
 * Wraps a versioned list of RecommendDto items. Wrappers compare by version ascending, so version
 * 3 sorts before version 8. Sorting wrappers does not reorder the items inside them.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class RecommendListDto extends BaseDto implements Comparable<RecommendListDto> {
    private int version;
    private List<RecommendDto> item;

    public RecommendListDto() {
    }

    /**
     * Stores both values directly. The list reference is kept, not copied, and null is accepted.
     */
    public RecommendListDto(int version, List<RecommendDto> item) {
        this.version = version;
        this.item = item;
    }

    @Override
    public int compareTo(RecommendListDto other) {
        return this.version - other.getVersion();
    }

    public List<RecommendDto> getItem() {
        return item;
    }

    public int getVersion() {
        return version;
    }

    public void setItem(List<RecommendDto> item) {
        this.item = item;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
