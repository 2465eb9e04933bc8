/*
 * Wraps a reply whose data is a list of BileStudyFindDailyTopicDto; getData returns the held list,
 * null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BileStudyFindDailyTopicDto;

import java.util.List;

public class BileStudyFindDailyTopicResponse extends BaseResponse {
    private List<BileStudyFindDailyTopicDto> data;

    public List<BileStudyFindDailyTopicDto> getData() {
        return data;
    }
}
