/*
 * Wraps a reply whose data is one UserDto, returned as held, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.UserDto;

public class PayVipResponse extends BaseResponse {
    private UserDto data;

    public UserDto getData() {
        return data;
    }
}
