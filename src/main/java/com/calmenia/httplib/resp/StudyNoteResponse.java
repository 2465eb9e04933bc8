/*
 * Extends BaseResponse with a data field holding a list of StudyNoteDto.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.StudyNoteDto;

import java.util.List;

public class StudyNoteResponse extends BaseResponse {

    /**
     * The getter returns this same list, so a caller's edits change the response's contents.
     */
    private List<StudyNoteDto> data;

    public List<StudyNoteDto> getData() {
        return data;
    }

    public void setData(List<StudyNoteDto> data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "StudyNoteResponse{" +
                "data=" + data +
                '}';
    }
}
