/*
 * Extends BaseResponse with a data field holding a list of DailyWordTypeDto.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.DailyWordTypeDto;

import java.util.List;

public class DailyWordTypesResponse extends BaseResponse {

    /**
     * The getter hands back the stored list itself, so changes made by a caller show up in this
     * response.
     */
    private List<DailyWordTypeDto> data;

    public List<DailyWordTypeDto> getData() {
        return data;
    }

    public void setData(List<DailyWordTypeDto> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "DailyWordTypesResponse{" +
                "data=" + data +
                '}';
    }
}
