/*
 * Wraps a reply whose data holds four int counts, thinkCount, ansCount, prayCount and
 * troubleCount, each read by its own getter.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;

public class PageAllNumResponse extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Every count is a primitive int, so one the reply leaves unset reads as 0 rather than null.
     */
    public static class Data {
        private int thinkCount;
        private int ansCount;
        private int prayCount;
        private int troubleCount;

        public int getThinkCount() {
            return thinkCount;
        }

        public int getAnsCount() {
            return ansCount;
        }

        public int getPrayCount() {
            return prayCount;
        }

        public int getTroubleCount() {
            return troubleCount;
        }
    }
}
