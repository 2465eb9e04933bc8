/*
 * Wraps a reply whose data is a VersionItemsDto of VoiceListItemDto; getData returns that object
 * as held, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.VersionItemsDto;
import com.calmenia.httplib.dto.VoiceListItemDto;

public class VoiceListResponse extends BaseResponse {
    private VersionItemsDto<VoiceListItemDto> data;

    public VersionItemsDto<VoiceListItemDto> getData() {
        return data;
    }
}
