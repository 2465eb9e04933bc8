/*
 * Wraps a reply whose data is a list of BibleStudyGroupTodayTopicDto; getData returns the held
 * list, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BibleStudyGroupTodayTopicDto;

import java.util.List;

public class BibleStudyGroupTodayTopicResponse extends BaseResponse {
    private List<BibleStudyGroupTodayTopicDto> data;

    public List<BibleStudyGroupTodayTopicDto> getData() {
        return data;
    }
}
