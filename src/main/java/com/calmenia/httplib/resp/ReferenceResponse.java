/*
 * Wraps a reply whose data is a list of ReferenceDto, returned as held, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.ReferenceDto;

import java.util.List;

public class ReferenceResponse extends BaseResponse {
    private List<ReferenceDto> data;

    public List<ReferenceDto> getData() {
        return data;
    }
}
