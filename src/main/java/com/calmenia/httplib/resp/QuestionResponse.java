/*
 * Wraps a reply whose data is a list of QuestionDto, returned as held, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.exchange.QuestionDto;

import java.util.List;

public class QuestionResponse extends BaseResponse {
    private List<QuestionDto> data;

    public List<QuestionDto> getData() {
        return data;
    }
}
