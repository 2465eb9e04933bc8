/*
 * Wraps a reply whose data is one PayDto, returned as held, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.PayDto;

public class PayResponse extends BaseResponse {
    private PayDto data;

    public PayDto getData() {
        return data;
    }
}
