/*
 * Extends BaseResponse with a package-private data field holding one
 * BibleStudyGroupCheckinCountDto, exposed through a plain getter and setter.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BibleStudyGroupCheckinCountDto;

public class BibleStudyGroupCheckinCountResponse extends BaseResponse {
    BibleStudyGroupCheckinCountDto data;

    public BibleStudyGroupCheckinCountDto getData() {
        return data;
    }

    public void setData(BibleStudyGroupCheckinCountDto data) {
        this.data = data;
    }
}
