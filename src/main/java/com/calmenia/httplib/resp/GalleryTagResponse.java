/*
 * Wraps a reply whose data is a VersionItemsDto of GalleryTagItemDto, returned as held, null when
 * unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.GalleryTagItemDto;
import com.calmenia.httplib.dto.VersionItemsDto;

public class GalleryTagResponse extends BaseResponse {
    private VersionItemsDto<GalleryTagItemDto> data;

    public VersionItemsDto<GalleryTagItemDto> getData() {
        return data;
    }
}
