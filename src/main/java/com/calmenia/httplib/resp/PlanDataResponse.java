/*
 * Wraps a reply whose data is one MyPlanDto, returned as held, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.MyPlanDto;

public class PlanDataResponse extends BaseResponse {
    private MyPlanDto data;

    public MyPlanDto getData() {
        return data;
    }
}
