/*
 * Wraps a reply whose data is one RecommendListDto, returned as held, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.RecommendListDto;

public class RecommendResponse extends BaseResponse {
    private RecommendListDto data;

    public RecommendListDto getData() {
        return data;
    }
}
