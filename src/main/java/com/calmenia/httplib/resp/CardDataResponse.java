/*
 * Wraps a reply whose data is a list of CardDataDto, returned as held, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.CardDataDto;

import java.util.List;

public class CardDataResponse extends BaseResponse {
    private List<CardDataDto> data;

    public List<CardDataDto> getData() {
        return data;
    }
}
