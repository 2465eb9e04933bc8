/*
 * Wraps a reply whose data is a list of BibleStudyGroupDatacountDto, handed back by getData
 * without copying.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.BibleStudyGroupDatacountDto;

import java.util.List;

public class BibleStudyGroupDatacountResponse extends BaseResponse {
    private List<BibleStudyGroupDatacountDto> data;

    public List<BibleStudyGroupDatacountDto> getData() {
        return data;
    }
}
