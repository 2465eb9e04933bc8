/*
 * Wraps a reply whose data is one QuestionDiscussDto, returned as held, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.exchange.QuestionDiscussDto;

public class QuestionDiscussResponse extends BaseResponse {
    private QuestionDiscussDto data;

    public QuestionDiscussDto getData() {
        return data;
    }
}
