/*
 * Wraps a reply whose data is a list of MarkNameDto, returned as held, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.MarkNameDto;

import java.util.List;

public class MarkNameResponse extends BaseResponse {
    private List<MarkNameDto> data;

    public List<MarkNameDto> getData() {
        return data;
    }
}
