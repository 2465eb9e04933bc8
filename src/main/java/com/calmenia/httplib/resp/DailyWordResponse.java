/*
 * Extends BaseResponse with a single data field holding a DailyWordDto.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.DailyWordDto;

public class DailyWordResponse extends BaseResponse {

    private DailyWordDto data;

    public DailyWordDto getData() {
        return data;
    }

    public void setData(DailyWordDto data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "DailyWordResponse{" +
                "data=" + data +
                '}';
    }
}
