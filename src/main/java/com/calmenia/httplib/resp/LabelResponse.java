/*
 * Extends BaseResponse with a data field holding a list of LabelDto.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.LabelDto;

import java.util.List;

public class LabelResponse extends BaseResponse {

    /**
     * Stored and returned as the same list instance, with no copying.
     */
    private List<LabelDto> data;

    public List<LabelDto> getData() {
        return data;
    }

    public void setData(List<LabelDto> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "LabelResponse{" +
                "data=" + data +
                '}';
    }
}
