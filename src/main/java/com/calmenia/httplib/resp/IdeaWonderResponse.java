/*
 * Wraps a reply whose data is a list of IdeaCommentDto, returned as held, null when unset.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.IdeaCommentDto;

import java.util.List;

public class IdeaWonderResponse extends BaseResponse {
    private List<IdeaCommentDto> data;

    public List<IdeaCommentDto> getData() {
        return data;
    }
}
