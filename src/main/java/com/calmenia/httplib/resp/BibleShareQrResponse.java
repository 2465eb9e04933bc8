/*
 * Wraps a reply whose data is a small nested object holding two strings, wx and comm.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;

public class BibleShareQrResponse extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Each string reads null when the reply left it unset.
     */
    public static class Data {
        private String wx;
        private String comm;

        public String getWx() {
            return wx;
        }

        public String getComm() {
            return comm;
        }
    }
}
