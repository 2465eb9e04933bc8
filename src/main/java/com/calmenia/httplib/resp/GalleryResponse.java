/*
 * Wraps a reply whose data is a VersionItemsDto of GalleryDto, returned as held, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.GalleryDto;
import com.calmenia.httplib.dto.VersionItemsDto;

public class GalleryResponse extends BaseResponse {
    private VersionItemsDto<GalleryDto> data;

    public VersionItemsDto<GalleryDto> getData() {
        return data;
    }
}
