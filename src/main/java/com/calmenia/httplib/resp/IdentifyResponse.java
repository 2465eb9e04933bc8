/*
 * Wraps a reply whose data is one IdentifyDataDto, returned as held, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.IdentifyDataDto;

public class IdentifyResponse extends BaseResponse {
    private IdentifyDataDto data;

    public IdentifyDataDto getData() {
        return data;
    }
}
