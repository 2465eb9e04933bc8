/*
 * Response body whose payload is a list of BibleStudySquareDto entries, on top of the common
 * response fields inherited from BaseResponse.
 */
package com.calmenia.httplib.resp.bibleStudy;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.bibleStudy.BibleStudySquareDto;

import java.util.List;

public class BibleStudyGroupSquareResponse extends BaseResponse {
    /**
     * Null until it is set or filled by deserialization; toString prints it through the list's own
     * toString.
     */
    private List<BibleStudySquareDto> data;

    @Override
    public String toString() {
        return "PlanSquareResponse{" +
                "data=" + data +
                '}';
    }

    public List<BibleStudySquareDto> getData() {
        return data;
    }

    public void setData(List<BibleStudySquareDto> data) {
        this.data = data;
    }
}
