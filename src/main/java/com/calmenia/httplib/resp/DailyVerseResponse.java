/*
 * Wraps a reply whose data is one DailyVerseDto, returned as held, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.DailyVerseDto;

public class DailyVerseResponse extends BaseResponse {
    private DailyVerseDto data;

    public DailyVerseDto getData() {
        return data;
    }
}
