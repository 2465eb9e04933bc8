/*
 * Wraps a reply whose data holds a list of IdeaAllDto under content and a long totalElements
 * beside it.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.IdeaAllDto;

import java.util.List;

public class IdeaResponse extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<IdeaAllDto> content;
        /**
         * totalElements is kept apart from content's size and reads 0 when unset.
         */
        private long totalElements;

        public List<IdeaAllDto> getContent() {
            return content;
        }

        public long getTotalElements() {
            return totalElements;
        }
    }
}
