/*
 * Wraps a reply whose data has a string andurl, an int type and a string intro, each with its
 * getter.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;

public class SpareHostResponse extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * type is a primitive int, so it reads 0 when unset, while the two strings read null.
     */
    public static class Data {
        private String andurl;
        private int type;
        private String intro;

        public String getAndurl() {
            return andurl;
        }

        public int getType() {
            return type;
        }

        public String getIntro() {
            return intro;
        }
    }
}
