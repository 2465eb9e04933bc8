/*
 * Extends BaseResponse with a single data field holding an AppVersionDto.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.AppVersionDto;

public class AppVersionResponse extends BaseResponse {


    private AppVersionDto data;

    public AppVersionDto getData() {
        return data;
    }

    public void setData(AppVersionDto data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "AppVersionResponse{" +
                "data=" + data +
                '}';
    }
}
