/*
 * Wraps a reply whose data holds a list of VoiceCatalogBookDto under body and a long versions
 * beside it.
 */
package com.calmenia.httplib.resp;

import com.calmenia.httplib.base.BaseResponse;
import com.calmenia.httplib.dto.VoiceCatalogBookDto;

import java.util.List;

public class VoiceCatalogResponse extends BaseResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private List<VoiceCatalogBookDto> body;
        /**
         * versions is a long kept beside body; it reads 0 when unset, and body reads null.
         */
        private long versions;

        public List<VoiceCatalogBookDto> getBody() {
            return body;
        }

        public long getVersions() {
            return versions;
        }
    }
}
