/*
 * Extends BaseResponse with a data field holding a list of PlanSquareDto.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.PlanSquareDto;

import java.util.List;

public class PlanSquareResponse extends BaseResponse {

    /**
     * The getter returns this same list, so a caller's edits change the response's contents.
     */
    private List<PlanSquareDto> data;


    public List<PlanSquareDto> getData() {
        return data;
    }

    public void setData(List<PlanSquareDto> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "PlanSquareResponse{" +
                "data=" + data +
                '}';
    }
}
