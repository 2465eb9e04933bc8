/*
 * Wraps a list of DailyWordItemDto; getItem returns the stored list itself, null when unset.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

import java.util.List;

public class DailyWordDto extends BaseDto {
    private List<DailyWordItemDto> item;

    public List<DailyWordItemDto> getItem() {
        return item;
    }
}
