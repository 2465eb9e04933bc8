/*
 * Wraps a reply whose data is a list of PayLinkDto, returned as held, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.PayLinkDto;

import java.util.List;

public class PayLinkResponse extends BaseResponse {
    private List<PayLinkDto> data;

    public List<PayLinkDto> getData() {
        return data;
    }
}
