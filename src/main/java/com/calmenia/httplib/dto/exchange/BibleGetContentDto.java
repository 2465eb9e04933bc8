/*
 * A verse link (book b, chapter c, verses v, range fv-tv) plus the translation t it was taken from.
 */
package com.calmenia.httplib.dto.exchange;

import com.calmenia.biblevip.data.entity.WebJsonEntity;

public class BibleGetContentDto extends WebJsonEntity {
    private String t;

    public String getT() {
        return t;
    }
}
