/*
 * Wraps a reply whose data is a list of PrayDto, returned as held, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.exchange.PrayDto;

import java.util.List;

public class PrayResponse extends BaseResponse {
    private List<PrayDto> data;

    public List<PrayDto> getData() {
        return data;
    }
}
