/*
 * Wraps a reply whose data is a QuestionDiscussDto extended with one extra field, a long prayId.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.exchange.QuestionDiscussDto;

public class PrayDiscussResponse extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Subclasses QuestionDiscussDto and adds only prayId, which reads 0 when unset.
     */
    public static class Data extends QuestionDiscussDto {
        private long prayId;

        public long getPrayId() {
            return prayId;
        }
    }
}
