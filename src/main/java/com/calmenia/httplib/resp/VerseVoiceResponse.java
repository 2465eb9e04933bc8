/*
 * Wraps a reply whose data is a VersionItemsDto of VerseVoiceDto; getData returns that object as
 * held, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.VerseVoiceDto;
import com.calmenia.httplib.dto.VersionItemsDto;

public class VerseVoiceResponse extends BaseResponse {
    private VersionItemsDto<VerseVoiceDto> data;

    public VersionItemsDto<VerseVoiceDto> getData() {
        return data;
    }
}
