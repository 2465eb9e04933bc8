/*
 * Wraps a reply whose data is a VersionItemsDto of plain strings rather than of a DTO type.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.VersionItemsDto;

public class IdeaAuditResponse extends BaseResponse {
    private VersionItemsDto<String> data;

    public VersionItemsDto<String> getData() {
        return data;
    }
}
