/*
 * Wraps a reply whose data is a list of IdeaReplyDto, the reply type that IdeaReplyResponse nests.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.IdeaReplyDto;

import java.util.List;

public class PrayReplyResponse extends BaseResponse {
    private List<IdeaReplyDto> data;

    public List<IdeaReplyDto> getData() {
        return data;
    }
}
