/*
 * Adds a list of string lists to BaseResponse; nothing here fixes the inner list lengths.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseResponse;

import java.util.List;

public class ReciteArrayResponse extends BaseResponse {
    private List<List<String>> data;

    public List<List<String>> getData() {
        return data;
    }
}
