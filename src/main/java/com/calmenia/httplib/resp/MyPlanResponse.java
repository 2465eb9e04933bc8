/*
 * Wraps a reply whose data is a list of MyPlanDto; PlanDataResponse holds a single one.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.MyPlanDto;

import java.util.List;

public class MyPlanResponse extends BaseResponse {
    private List<MyPlanDto> data;

    public List<MyPlanDto> getData() {
        return data;
    }
}
