/*
 * Read-only holder of one planid string with no setter.
 */
package com.calmenia.httplib.dto;

import com.calmenia.httplib.base.BaseDto;

public class PlanCollectDto extends BaseDto {
    private String planid;

    public String getPlanid() {
        return planid;
    }
}
