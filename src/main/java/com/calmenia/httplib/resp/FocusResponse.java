/*
 * Wraps a reply whose data is a list of FocusDto, returned as held, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.FocusDto;

import java.util.List;

public class FocusResponse extends BaseResponse {
    private List<FocusDto> data;

    public List<FocusDto> getData() {
        return data;
    }
}
