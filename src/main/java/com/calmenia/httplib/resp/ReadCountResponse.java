/*
 * Extends BaseResponse with a single data field holding a ReadCountDto.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.ReadCountDto;

public class ReadCountResponse extends BaseResponse {


    private ReadCountDto data;

    public ReadCountDto getData() {
        return data;
    }

    public void setData(ReadCountDto data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "ReadCountResponse{" +
                "data=" + data +
                '}';
    }
}
