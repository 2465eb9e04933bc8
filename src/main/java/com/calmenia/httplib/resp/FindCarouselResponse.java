/*
 * Wraps a reply whose data is a list of FindCarouselDto, returned as held, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.FindCarouselDto;

import java.util.List;

public class FindCarouselResponse extends BaseResponse {
    private List<FindCarouselDto> data;

    public List<FindCarouselDto> getData() {
        return data;
    }
}
