/*
 * Wraps a reply whose data is a list of MyBileStudyGroupDto; getData returns the held list, null
 * when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.MyBileStudyGroupDto;

import java.util.List;

public class MyBileStudyGroupResponse extends BaseResponse {
    private List<MyBileStudyGroupDto> data;

    public List<MyBileStudyGroupDto> getData() {
        return data;
    }
}
