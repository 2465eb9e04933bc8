/*
 * Extends BaseResponse with a single data field holding a ScheduleDto.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.ScheduleDto;

public class ScheduleSpuareResponse extends BaseResponse {

    private ScheduleDto data;

    public ScheduleDto getData() {
        return data;
    }

    public void setData(ScheduleDto data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ScheduleSpuareResponse{" +
                "data=" + data +
                '}';
    }
}
