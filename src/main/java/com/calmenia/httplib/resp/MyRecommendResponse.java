/*
 * Wraps a reply whose data is a list of MyRecommendDto, returned as held, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.MyRecommendDto;

import java.util.List;

public class MyRecommendResponse extends BaseResponse {
    private List<MyRecommendDto> data;

    public List<MyRecommendDto> getData() {
        return data;
    }
}
