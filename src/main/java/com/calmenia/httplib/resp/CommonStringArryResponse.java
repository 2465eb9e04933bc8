/*
 * A reply whose data is a list of strings, such as hosts or ids.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;

import java.util.List;

public class CommonStringArryResponse extends BaseResponse {
    private List<String> data;

    public List<String> getData() {
        return data;
    }
}
