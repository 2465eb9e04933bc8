/*
 * Extends BaseResponse with a single data field holding a SystemNoticeDto.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.SystemNoticeDto;

public class SystemNoticeResponse extends BaseResponse {

    private SystemNoticeDto data;

    public SystemNoticeDto getData() {
        return data;
    }

    public void setData(SystemNoticeDto data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "SystemNoticeResponse{" +
                "data=" + data +
                '}';
    }
}
