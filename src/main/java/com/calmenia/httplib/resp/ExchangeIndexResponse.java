/*
 * Wraps a reply whose data holds three int counts, favorCount, praiseCount and commentCount, each
 * read by its own getter.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;

public class ExchangeIndexResponse extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Each count is a primitive int, so one left unset reads as 0, not null.
     */
    public static class Data {
        private int favorCount;
        private int praiseCount;
        private int commentCount;

        public int getFavorCount() {
            return favorCount;
        }

        public int getPraiseCount() {
            return praiseCount;
        }

        public int getCommentCount() {
            return commentCount;
        }
    }
}
