/*
 * Wraps a reply whose data is a list of FindHostsDto, returned as held, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.FindHostsDto;

import java.util.List;

public class FindHostsResponse extends BaseResponse {
    private List<FindHostsDto> data;

    public List<FindHostsDto> getData() {
        return data;
    }
}
