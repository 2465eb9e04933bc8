/*
 * A reply whose data is a long, such as a new id.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;

public class CommonLongResponse extends BaseResponse {
    private long data;

    public long getData() {
        return data;
    }
}
