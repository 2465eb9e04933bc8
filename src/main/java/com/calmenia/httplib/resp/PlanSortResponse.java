/*
 * Wraps a reply whose data is a list of PlanSortDto, returned as held, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.PlanSortDto;

import java.util.List;

public class PlanSortResponse extends BaseResponse {
    private List<PlanSortDto> data;

    public List<PlanSortDto> getData() {
        return data;
    }
}
