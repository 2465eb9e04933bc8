/*
 * Wraps a reply whose data is a list of SearchHotDto, returned as held, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.SearchHotDto;

import java.util.List;

public class SearchHotResponse extends BaseResponse {
    private List<SearchHotDto> data;

    public List<SearchHotDto> getData() {
        return data;
    }
}
