/*
 * Wraps a server reply whose data is a VersionItemsDto of BibleAnnotationDto entries; getData
 * returns that object itself.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.VersionItemsDto;
import com.calmenia.httplib.dto.bible.BibleAnnotationDto;

public class BibleAnnotationResponse extends BaseResponse {
    private VersionItemsDto<BibleAnnotationDto> data;

    public VersionItemsDto<BibleAnnotationDto> getData() {
        return data;
    }
}
