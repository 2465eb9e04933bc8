/*
 * Extends BaseResponse with a single data field holding a StudyBookDto.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.StudyBookDto;

public class StudyBookResponse extends BaseResponse {

    private StudyBookDto data;

    public StudyBookDto getData() {
        return data;
    }

    public void setData(StudyBookDto data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "StudyBookResponse{" +
                "data=" + data +
                '}';
    }
}
