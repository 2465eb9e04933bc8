/*
 * Extends BaseResponse with a data field holding a list of BibleNoteDto.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BibleNoteDto;

import java.util.List;

public class BibleNoteResponse extends BaseResponse{

    /**
     * The list is stored and returned as given, so callers share the same instance.
     */
    private List<BibleNoteDto> data;

    public List<BibleNoteDto> getData() {
        return data;
    }

    public void setData(List<BibleNoteDto> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "BibleNoteResponse{" +
                "data=" + data +
                '}';
    }
}
