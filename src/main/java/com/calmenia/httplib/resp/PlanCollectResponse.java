/*
 * Wraps a reply whose data is a list of PlanCollectDto, returned as held, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.PlanCollectDto;

import java.util.List;

public class PlanCollectResponse extends BaseResponse {
    private List<PlanCollectDto> data;

    public List<PlanCollectDto> getData() {
        return data;
    }
}
