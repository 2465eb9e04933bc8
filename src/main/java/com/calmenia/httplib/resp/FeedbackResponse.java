/*
 * Wraps a reply whose data is a list of FeedbackDataDto, returned as held, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.FeedbackDataDto;

import java.util.List;

public class FeedbackResponse extends BaseResponse {
    private List<FeedbackDataDto> data;

    public List<FeedbackDataDto> getData() {
        return data;
    }
}
