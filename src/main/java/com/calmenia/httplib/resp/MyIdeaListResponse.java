/*
 * Wraps a reply whose data is a list of IdeaAllDto, the entry type IdeaResponse holds under
 * content.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.IdeaAllDto;

import java.util.List;

public class MyIdeaListResponse extends BaseResponse {
    private List<IdeaAllDto> data;

    public List<IdeaAllDto> getData() {
        return data;
    }
}
