/*
 * Wraps a reply whose data is one PayBackDto, returned as held, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.PayBackDto;

public class PayBackResponse extends BaseResponse {
    private PayBackDto data;

    public PayBackDto getData() {
        return data;
    }
}
