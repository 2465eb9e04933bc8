/*
 * Wraps a reply whose data is a list of BibleStudyGroupRankDto, returned as held, or null when
 * unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BibleStudyGroupRankDto;

import java.util.List;

public class BibleStudyGroupRankResponse extends BaseResponse {
    private List<BibleStudyGroupRankDto> data;

    public List<BibleStudyGroupRankDto> getData() {
        return data;
    }
}
