/*
 * A reply whose data is a number, mostly 1 for done and 0 for not done, or a count.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;

public class CommonResponse extends BaseResponse {
    private int data;

    public int getData() {
        return data;
    }
}
