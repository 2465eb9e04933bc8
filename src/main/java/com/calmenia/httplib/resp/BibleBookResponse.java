/*
 * Extends BaseResponse with a single data field holding a BibleBookDto.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BibleBookDto;

public class BibleBookResponse extends BaseResponse {

    private BibleBookDto data;

    public BibleBookDto getData() {
        return data;
    }

    public void setData(BibleBookDto data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "BibleBookResponse{" +
                "data=" + data +
                '}';
    }
}
