/*
 * A reply whose data type is given by the caller, parsed with a TypeToken.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;

public class VideoCommonResponse<T> extends BaseResponse {
    private T data;

    public T getData() {
        return data;
    }
}
