/*
 * Wraps a reply whose data is a single BibleStudyGroupDto, returned as held, or null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BibleStudyGroupDto;

public class BibleStudyGroupResponse extends BaseResponse {
    private BibleStudyGroupDto data;

    public BibleStudyGroupDto getData() {
        return data;
    }
}
