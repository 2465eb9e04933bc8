/*
 * Wraps a reply whose data is a list of IdeaCommunicateDto, returned as held, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.IdeaCommunicateDto;

import java.util.List;

public class IdeaCommunicateResponse extends BaseResponse {
    private List<IdeaCommunicateDto> data;

    public List<IdeaCommunicateDto> getData() {
        return data;
    }
}
