/*
 * Wraps a reply whose data is a list of BibleStudyGroupCheckinDto; the list is null until
 * something fills the field.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BibleStudyGroupCheckinDto;

import java.util.List;

public class BibleStudyGroupCheckinResponse extends BaseResponse {
    private List<BibleStudyGroupCheckinDto> data;

    public List<BibleStudyGroupCheckinDto> getData() {
        return data;
    }
}
