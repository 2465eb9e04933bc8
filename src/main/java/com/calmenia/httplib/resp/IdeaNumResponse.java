/*
 * Wraps a reply whose data is one IdeaNumDto, returned as held, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.IdeaNumDto;

public class IdeaNumResponse extends BaseResponse {
    private IdeaNumDto data;

    public IdeaNumDto getData() {
        return data;
    }
}
