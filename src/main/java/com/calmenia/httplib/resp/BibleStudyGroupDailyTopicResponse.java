/*
 * Extends BaseResponse with a package-private data field holding one BibleStudyGroupDailyTopicDto,
 * exposed through a plain getter and setter.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BibleStudyGroupDailyTopicDto;

public class BibleStudyGroupDailyTopicResponse extends BaseResponse {
    BibleStudyGroupDailyTopicDto data;

    public BibleStudyGroupDailyTopicDto getData() {
        return data;
    }

    public void setData(BibleStudyGroupDailyTopicDto data) {
        this.data = data;
    }
}
