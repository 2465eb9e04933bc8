/*
 * Wraps a reply whose data is one comment with IdeaCommentDto's fields plus a list of IdeaReplyDto
 * replies.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.IdeaCommentDto;
import com.calmenia.httplib.dto.IdeaReplyDto;

import java.util.List;

public class IdeaReplyResponse extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Extending IdeaCommentDto lets one Data object carry both the comment's own fields and its
     * replies.
     */
    public static class Data extends IdeaCommentDto {
        private List<IdeaReplyDto> replies;

        public List<IdeaReplyDto> getReplies() {
            return replies;
        }
    }
}
