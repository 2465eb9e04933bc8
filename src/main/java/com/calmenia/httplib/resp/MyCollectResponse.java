/*
 * Wraps a reply whose data is a list of MyCollectDto, returned as held, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.MyCollectDto;

import java.util.List;

public class MyCollectResponse extends BaseResponse {
    private List<MyCollectDto> data;

    public List<MyCollectDto> getData() {
        return data;
    }
}
