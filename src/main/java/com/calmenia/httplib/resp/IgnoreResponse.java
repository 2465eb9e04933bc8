/*
 * Wraps a reply whose data is a list of IgnoreDto, returned as held, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.IgnoreDto;

import java.util.List;

public class IgnoreResponse extends BaseResponse {
    private List<IgnoreDto> data;

    public List<IgnoreDto> getData() {
        return data;
    }
}
