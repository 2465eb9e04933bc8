/*
 * Wraps a reply whose data is a list of DailyVerseDto, the same entry type that DailyVerseResponse
 * holds singly.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.DailyVerseDto;

import java.util.List;

public class DailyWordHistoryResponse extends BaseResponse {
    private List<DailyVerseDto> data;

    public List<DailyVerseDto> getData() {
        return data;
    }
}
