/*
 * Wraps a reply whose data is a list of MyIdeaDto, returned as held, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.MyIdeaDto;

import java.util.List;

public class MyIdeaResponse extends BaseResponse {
    private List<MyIdeaDto> data;

    public List<MyIdeaDto> getData() {
        return data;
    }
}
