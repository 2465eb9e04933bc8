/*
 * Wraps a reply whose data is a list of PrayBaseDto, returned as held, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.PrayBaseDto;

import java.util.List;

public class PrayDataResponse extends BaseResponse {
    private List<PrayBaseDto> data;

    public List<PrayBaseDto> getData() {
        return data;
    }
}
