/*
 * Wraps a reply whose data is one IdeaDetailDto, returned as held, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.IdeaDetailDto;

public class IdeaDetailResponse extends BaseResponse {
    private IdeaDetailDto data;

    public IdeaDetailDto getData() {
        return data;
    }
}
