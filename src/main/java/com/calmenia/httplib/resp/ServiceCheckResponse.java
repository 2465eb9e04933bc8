/*
 * Wraps a reply whose data is one ServiceCheckDto, returned as held, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.ServiceCheckDto;

public class ServiceCheckResponse extends BaseResponse {
    private ServiceCheckDto data;

    public ServiceCheckDto getData() {
        return data;
    }
}
