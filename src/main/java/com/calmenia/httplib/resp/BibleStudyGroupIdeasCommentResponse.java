/*
 * Wraps a reply whose data is a list of BibleStudyGroupIdeasCommentDto; getData returns the same
 * list object on each call.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BibleStudyGroupIdeasCommentDto;

import java.util.List;

public class BibleStudyGroupIdeasCommentResponse extends BaseResponse {
    private List<BibleStudyGroupIdeasCommentDto> data;

    public List<BibleStudyGroupIdeasCommentDto> getData() {
        return data;
    }
}
