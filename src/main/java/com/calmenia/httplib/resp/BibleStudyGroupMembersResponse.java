/*
 * Extends BaseResponse with a package-private data field holding one BibleStudyGroupMembersData
 * object, exposed through a plain getter and setter.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BibleStudyGroupMembersData;

public class BibleStudyGroupMembersResponse extends BaseResponse {
    BibleStudyGroupMembersData data;

    public BibleStudyGroupMembersData getData() {
        return data;
    }

    public void setData(BibleStudyGroupMembersData data) {
        this.data = data;
    }
}
