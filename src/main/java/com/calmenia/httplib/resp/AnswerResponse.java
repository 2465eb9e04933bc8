/*
 * Response whose data is a list of AnswerDto. getData returns that list directly, or null if
 * absent.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.exchange.AnswerDto;

import java.util.List;

public class AnswerResponse extends BaseResponse {
    private List<AnswerDto> data;

    public List<AnswerDto> getData() {
        return data;
    }
}
