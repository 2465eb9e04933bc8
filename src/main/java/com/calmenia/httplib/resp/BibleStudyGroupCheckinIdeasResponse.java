/*
 * Wraps a reply whose data is a list of BibleStudyGroupCheckinIdeasDto; getData returns the held
 * list itself, not a copy.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BibleStudyGroupCheckinIdeasDto;

import java.util.List;

public class BibleStudyGroupCheckinIdeasResponse extends BaseResponse {
    private List<BibleStudyGroupCheckinIdeasDto> data;

    public List<BibleStudyGroupCheckinIdeasDto> getData() {
        return data;
    }
}
