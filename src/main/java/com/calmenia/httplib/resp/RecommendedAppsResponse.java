/*
 * Extends BaseResponse with a package-private data field holding one RecommendedAppsDto, exposed
 * through a plain getter and setter.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.RecommendedAppsDto;

public class RecommendedAppsResponse extends BaseResponse {
    RecommendedAppsDto data;

    public RecommendedAppsDto getData() {
        return data;
    }

    public void setData(RecommendedAppsDto data) {
        this.data = data;
    }
}
