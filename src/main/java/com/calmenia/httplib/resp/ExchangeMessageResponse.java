/*
 * Wraps a reply whose data is a list of ExchangeMessageDto, returned as held, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.ExchangeMessageDto;

import java.util.List;

public class ExchangeMessageResponse extends BaseResponse {
    private List<ExchangeMessageDto> data;

    public List<ExchangeMessageDto> getData() {
        return data;
    }
}
